package unnamed;

// Enemy of kind 5: a fast runner, drawn recoloured with palette 2 (GameObject.draw).
public final class RunMotion extends HeroSprite {

    public RunMotion() {
        super(5, 8, 5, 50, 40, 6);
    }
}
