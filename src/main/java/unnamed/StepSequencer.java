package unnamed;

public final class StepSequencer extends GameObject {

    public StepSequencer() {
        kind = 1;
        walkStep = 5;
        moveRange = 10;
        hp = 5;
    }

    public final void setAnimation(int state, int direction) {
        if (active && !finished) {
            this.state = state;
            frame = 0;
            spriteFrame = 0;
            this.direction = direction;

            switch (state) {

                case 0x67:
                    baseFrame = 0x49;
                    frameCount = 4;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x66:
                    frame = 0;
                    frameCount = 10;
                    baseFrame = 73;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x6c:
                    frame = 0;
                    frameCount = 0;
                    baseFrame = 73;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x6f:
                    baseFrame = 73;
                    frame = 0;
                    frameCount = 9;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x6a:
                    baseFrame = 0x4a;
                    frameCount = 6;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x69:
                    baseFrame = 0x4b;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x70:
                    frame = 0;
                    frameCount = 9;
                    baseFrame = 0x4b;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x6b:
                    baseFrame = 0x4f;
                    frameCount = 8;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x6e:
                    baseFrame = 0x49;
                    frameCount = 4;
                    this.direction = direction;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
                case 0x65:
                    frame = 0;
                    frameCount = 10;
                    baseFrame = 0x49;
                    if (this.direction == 2) {
                        facing = 0;
                    } else if (this.direction == 0) {
                        facing = 2;
                    }
                    spriteFrame = baseFrame;
                    break;
            }
        }
    }

    public final void advanceFrame() {
        if (active && !finished) {

            switch (state) {
                case 0x67:
                case 0x6e:
                    switch (frame) {
                        case 0:
                            spriteFrame = baseFrame;
                            break;
                        case 1:
                            spriteFrame = 0x4d;
                            break;
                        case 2:
                            spriteFrame = baseFrame;
                            break;
                        case 3:
                            spriteFrame = 0x4e;
                            break;
                    }
                    frame++;
                    if (frame >= frameCount) {
                        frame = 0;
                    }
                    break;
                case 0x65:
                    visible = frame % 2 == 0;
                    frame++;
                    if (frame >= frameCount) {
                        setAnimation(108, direction);
                        visible = true;
                    }
                    break;
                case 0x6f:
                    spriteFrame = baseFrame;
                    frame++;
                    if (frame >= 4) {
                        frame = 0;
                    }
                    break;
                case 0x6a:
                    spriteFrame = baseFrame + frame / 2;
                    frame++;
                    if (frame >= frameCount) {
                        takeDamage(5);
                        if (hp <= 0) {
                            setAnimation(102, direction);
                        } else {
                            setAnimation(108, direction);
                        }
                        frame = 0;
                    }
                    break;
                case 0x69:
                    frame++;
                    break;
                case 0x6b:
                    spriteFrame = baseFrame + frame / 2;
                    frame++;
                    if (frame >= frameCount) {
                        setAnimation(108, direction);
                        frame = 0;
                    }
                    break;
                case 0x6c:
                    break;
                case 0x66:
                    visible = frame % 2 == 0;
                    frame++;
                    if (frame >= frameCount) {
                        finished = true;
                        active = false;
                        visible = true;
                    }
                    break;
                case 0x70:
                    spriteFrame = baseFrame;
                    frame++;
                    if (frame >= 6) {
                        frame = 0;
                    }
                    break;
            }
        }
    }
}
