package unnamed;

public final class EnemySprite extends GameObject {
    public EnemySprite() {
        this.kind = 4;
        this.attackRange = 10;
        this.moveRange = 10;
        this.spriteOffset = 60;
        this.hp = this.spriteOffset;
        this.width = 80;
        this.height = 50;
    }

    public final void setAnimation(int type, int mode) {
        EnemySprite frag;
        EnemySprite bullet = frag = this;
        if (!frag.active) {
            return;
        }
        if (frag.finished) {
            return;
        }
        bullet.state = type;
        bullet.frame = 0;
        bullet.spriteFrame = 0;
        switch (bullet.state) {
            case 101: {
                bullet.frame = 0;
                bullet.frameCount = 10;
                bullet.baseFrame = 33;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 102: {
                bullet.frame = 0;
                bullet.frameCount = 10;
                bullet.baseFrame = 33;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 108: {
                bullet.frame = 0;
                bullet.frameCount = 4;
                bullet.baseFrame = 33;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 105: {
                bullet.baseFrame = 28;
                bullet.direction = mode;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 103: {
                bullet.baseFrame = 31;
                bullet.frameCount = 8;
                bullet.direction = mode;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 109: {
                bullet.baseFrame = 18;
                bullet.frameCount = 15;
                bullet.direction = mode;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 106: {
                bullet.baseFrame = 16;
                bullet.frameCount = 6;
                bullet.direction = mode;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 107: {
                bullet.baseFrame = 21;
                bullet.frameCount = 8;
                bullet.direction = mode;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 111: {
                bullet.baseFrame = 33;
                bullet.frame = 0;
                bullet.frameCount = 9;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
                return;
            }
            case 112: {
                bullet.baseFrame = 17;
                bullet.frame = 0;
                bullet.frameCount = 9;
                if (frag.direction == 2) {
                    frag.facing = 0;
                } else if (frag.direction == 0) {
                    bullet.facing = 2;
                }
                bullet.spriteFrame = bullet.baseFrame;
            }
        }
    }

    public final void advanceFrame() {
        EnemySprite frag = this;
        if (!frag.active) {
            return;
        }
        if (frag.finished) {
            return;
        }
        frag.yOffset = 0;
        frag.anchorX = 0;
        switch (frag.state) {
            case 101: {
                frag.visible = frag.frame % 2 == 0;
                ++frag.frame;
                if (frag.frame < frag.frameCount) break;
                frag.setAnimation(108, frag.direction);
                frag.visible = true;
                break;
            }
            case 102: {
                frag.visible = frag.frame % 2 == 0;
                ++frag.frame;
                if (frag.frame < frag.frameCount) break;
                frag.finished = true;
                frag.active = false;
                frag.visible = true;
                break;
            }
            case 108: {
                frag.spriteFrame = frag.baseFrame + (frag.frame / 2) % 2;
                ++frag.frame;
                if (frag.frame / 2 <= 1) break;
                frag.frame = 0;
                break;
            }
            case 105: {
                switch (frag.frame / 2) {
                    case 0: {
                        frag.spriteFrame = frag.baseFrame;
                        break;
                    }
                    default: {
                        frag.spriteFrame = frag.baseFrame + 1;
                    }
                }
                ++frag.frame;
                break;
            }
            case 103: {
                switch (frag.frame / 2) {
                    case 0: {
                        frag.spriteFrame = 31;
                        break;
                    }
                    case 1: 
                    case 3: {
                        frag.spriteFrame = 33;
                        break;
                    }
                    case 2: {
                        frag.spriteFrame = 32;
                    }
                }
                ++frag.frame;
                if (frag.frame < frag.frameCount) break;
                frag.frame = 0;
                break;
            }
            case 111: {
                frag.spriteFrame = frag.baseFrame;
                ++frag.frame;
                if (frag.frame < 4) break;
                frag.frame = 0;
                break;
            }
            case 112: {
                frag.spriteFrame = frag.baseFrame;
                ++frag.frame;
                if (frag.frame < 6) break;
                frag.frame = 0;
                break;
            }
            case 106: {
                switch (frag.frame / 2) {
                    case 0: {
                        frag.spriteFrame = frag.baseFrame;
                        break;
                    }
                    case 1: {
                        frag.spriteFrame = frag.baseFrame + 1;
                        break;
                    }
                    case 2: {
                        frag.spriteFrame = 33;
                    }
                }
                ++frag.frame;
                if (frag.frame < frag.frameCount) break;
                frag.setAnimation(108, frag.direction);
                frag.frame = 0;
                break;
            }
            case 107: {
                frag.spriteFrame = frag.baseFrame + frag.frame / 2;
                ++frag.frame;
                if (frag.frame < frag.frameCount) break;
                frag.setAnimation(103, frag.direction);
                frag.frame = 0;
                break;
            }
            case 109: {
                if (frag.frame / 2 < 8) {
                    frag.spriteFrame = frag.baseFrame + (frag.frame % 2 == 0 ? 0 : 2);
                } else if (frag.frame / 2 == 8) {
                    frag.spriteFrame = frag.baseFrame + 1;
                }
                ++frag.frame;
                if (frag.frame / 2 <= 15) break;
                frag.setAnimation(103, frag.direction);
                frag.frame = 0;
            }
        }
    }
}
