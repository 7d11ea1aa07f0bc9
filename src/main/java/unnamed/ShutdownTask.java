package unnamed;

public final class ShutdownTask implements Runnable {
  private GameView engine;
  
  public ShutdownTask(GameView engine) {
    this.engine = engine;
  }
  
  public final void run() {
    this.engine.loadStage();
    GameView.stopLoading();
    this.engine = null;
  }
}
