package unnamed;

// Enemy of kind 9: an unseen walker (GameObject.draw never draws kind 9); it hurts on contact.
public final class EnemyGroup extends HeroSprite {

    public EnemyGroup() {
        // Every EnemyGroup is built with these same fixed settings.
        super(9, 3, 10, 60, 50, 12);
    }
}
