/*
 * Runs the view's load step, then stops loading and releases the view reference.
 */
package unnamed;

public final class ShutdownTask implements Runnable {
  private GameView view;
  
  public ShutdownTask(GameView view) {
    this.view = view;
  }
  
  public final void run() {
    this.view.runLoadStep();
    GameView.stopLoading();
    this.view = null;
  }
}
