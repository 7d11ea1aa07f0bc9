/*
 * Maps a numeric kind code to a new game object: createEnemy accepts codes 1 to 9 and createPlayer
 * accepts 0 and 1. Codes 7 and 8 both build a Mage and pass the code along. Any other code returns
 * null, so callers must check the result.
 */
package unnamed;

public final class MotionFactory {

    public static GameObject createEnemy(int kind) {
        switch (kind) {
            case 1: return new StepSequencer();
            case 2: return new EffectSprite();
            case 3: return new HeroSprite();
            case 4: return new EnemySprite();
            case 5: return new RunMotion();
            case 6: return new Warrior();
            case 7: return new Mage(7);
            case 8: return new Mage(8);
            case 9: return new EnemyGroup();
            default: return null;
        }
    }

    public static Sprite2 createPlayer(int kind) {
        switch (kind) {
            case 0: return new ActionSprite();
            case 1: return new AnimatedSprite();
            default: return null;
        }
    }
}
