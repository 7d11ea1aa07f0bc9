package unnamed;

public final class ActionSprite extends Sprite2 {
    public final void setState(int type, int mode) {
        ActionSprite sprite;
        ActionSprite frag = sprite = this;
        if (!sprite.active) {
            return;
        }
        sprite.blinkCount = 0;
        sprite.offsetX = 0;
        sprite.offsetY = 0;
        sprite.type = type;
        sprite.frame = 0;
        sprite.spriteId = 0;
        switch (sprite.type) {
            case 1:
                sprite.baseSprite = 42;
                sprite.frameCount = 6;
                sprite.step = 1;
                if (mode != 2) {
                    if (mode != 0) {
                        mode = 0;
                    }
                }
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    frag.facing = 2;
                } else if (sprite.mode == 0) {
                    frag.facing = 0;
                }
                frag.spriteId = frag.baseSprite;
                return;
            case 2:
            case 8:
                sprite.baseSprite = 48;
                sprite.frameCount = 0;
                sprite.step = 0;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    frag.facing = 2;
                } else if (sprite.mode == 0) {
                    frag.facing = 0;
                }
                frag.spriteId = frag.baseSprite;
                return;
            case 3:
                sprite.facing = 0;
                sprite.baseSprite = 60;
                sprite.mode = mode;
                sprite.step = 1;
                sprite.frameCount = 4;
                sprite.frame = 0;
                break;
            case 4:
                sprite.baseSprite = 56;
                sprite.mode = mode;
                sprite.duration = 7;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else {
                    sprite.facing = 0;
                }
                sprite.frame = -1;
                sprite.spriteId = sprite.baseSprite;
                sprite.finished = false;
                return;
            case 5:
                sprite.baseSprite = 38;
                sprite.frameCount = 12;
                sprite.step = 1;
                if (mode != 2) {
                    if (mode != 0) {
                        mode = 0;
                    }
                }
                sprite.mode = mode;
                frag.savedMode = frag.getMode();
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.spriteId = sprite.baseSprite;
                return;
            case 7:
                sprite.baseSprite = 58;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.frame = 0;
                break;
            case 9:
            case 10:
                sprite.baseSprite = type == 9 ? 27 : 29;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.frame = 0;
                break;
            case 11:
                sprite.baseSprite = 31;
                sprite.frameCount = 4;
                sprite.step = 1;
                if (mode != 2) {
                    if (mode != 0) {
                        mode = 0;
                    }
                }
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.spriteId = sprite.baseSprite;
                return;
            case 12:
                sprite.baseSprite = 62;
                sprite.mode = 2;
                sprite.facing = 2;
                sprite.frame = 0;
                sprite.frameCount = 8;
                break;
            case 13:
                sprite.baseSprite = 50;
                sprite.mode = 0;
                sprite.frame = 0;
                sprite.frameCount = 36;
                sprite.step = 1;
                break;
            case 14:
                sprite.baseSprite = 10;
                sprite.frameCount = 14;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = mode;
                if (sprite.mode == 0) {
                    sprite.facing = 0;
                } else {
                    sprite.facing = 2;
                }
                sprite.spriteId = sprite.baseSprite;
                return;
            case 15:
                sprite.baseSprite = 13;
                sprite.frameCount = 14;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = 2;
                sprite.facing = 0;
                break;
            case 16:
                sprite.baseSprite = 78;
                sprite.frameCount = 3;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = 0;
                sprite.facing = 0;
                break;
            case 17:
                sprite.baseSprite = 78;
                sprite.frameCount = 13;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = 0;
                sprite.facing = 0;
                break;
            case 18:
                sprite.baseSprite = 0;
                sprite.frameCount = 16;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = mode;
                if (sprite.mode != 2) {
                    if (sprite.mode != 0) {
                        sprite.mode = 0;
                    }
                }
                sprite.facing = sprite.mode == 0 ? 0 : 2;
                break;
            case 19:
                sprite.baseSprite = 20;
                sprite.frameCount = 12;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = mode;
                if (sprite.mode != 2) {
                    if (sprite.mode != 0) {
                        sprite.mode = 0;
                    }
                }
                sprite.facing = sprite.mode == 0 ? 0 : 2;
                break;
            case 20:
                sprite.baseSprite = 59;
                sprite.frameCount = 6;
                sprite.step = 1;
                sprite.frame = 0;
                if (sprite.mode != 2) {
                    if (sprite.mode != 0) {
                        sprite.mode = 0;
                    }
                }
                sprite.facing = sprite.mode == 0 ? 0 : 2;
                break;
            case 21:
                sprite.frame = 0;
                sprite.blinkCount = 0;
                sprite.baseSprite = 58;
                sprite.mode = frag.getMode();
                break;
            case 22:
                sprite.frame = 0;
                sprite.blinkCount = 0;
                sprite.baseSprite = 48;
                sprite.mode = frag.getMode();
                break;
            case 30:
                sprite.baseSprite = 21;
                sprite.frameCount = 6;
                sprite.step = 1;
                if (mode != 2) {
                    if (mode != 0) {
                        mode = 0;
                    }
                }
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.spriteId = sprite.baseSprite;
                return;
            case 31:
                sprite.baseSprite = 8;
                sprite.frameCount = 4;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.facing = 0;
                break;
            case 32:
                sprite.baseSprite = 73;
                sprite.frameCount = 12;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.facing = 0;
                break;
            case 35:
                sprite.baseSprite = 69;
                sprite.frame = 0;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                    break;
                }
                if (sprite.mode == 0) {
                    sprite.facing = 0;
                    break;
                }
                break;
            case 38:
                sprite.baseSprite = 29;
                sprite.facing = 2;
                sprite.frame = 0;
                break;
            case 39:
                sprite.baseSprite = 7;
                sprite.frame = 0;
                sprite.facing = 0;
                break;
            case 40:
                sprite.baseSprite = 67;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.frame = 0;
                break;
            case 41:
                sprite.baseSprite = 72;
                sprite.frameCount = 0;
                sprite.step = 0;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.spriteId = sprite.baseSprite;
                return;
            case 47:
                sprite.baseSprite = 64;
                sprite.frameCount = 12;
                sprite.step = 1;
                sprite.frame = 0;
                sprite.mode = mode;
                if (sprite.mode != 2) {
                    if (sprite.mode != 0) {
                        sprite.mode = 0;
                    }
                }
                sprite.facing = sprite.mode == 0 ? 0 : 2;
                break;
            case 49:
                sprite.baseSprite = 5;
                sprite.mode = mode;
                if (sprite.mode == 2) {
                    sprite.facing = 2;
                } else if (sprite.mode == 0) {
                    sprite.facing = 0;
                }
                sprite.frame = 0;
                break;
            default:
                return;
        }
        frag.spriteId = frag.baseSprite;
    }

    public final void update() {
        ActionSprite sprite;
        ActionSprite sprite2 = sprite = this;
        if (!sprite.active) {
            return;
        }
        switch (sprite2.type) {
            case 2:
            case 8:
                sprite.spriteId = sprite.baseSprite + ((MainCanvas.randomRange(0, 10) > 9) ? 1 : 0);
                break;
            case 4:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                ++sprite.frame;
                switch (sprite.frame) {
                    case 0:
                        sprite.offsetX = 0;
                        sprite.offsetY = 0;
                        sprite.spriteId = sprite.baseSprite;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sprite.spriteId = sprite.baseSprite + 1;
                        break;
                    default:
                        if (!sprite.finished) {
                            sprite.spriteId = sprite.baseSprite + 2;
                            break;
                        }
                        break;
                }
                break;
            case 7:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                break;
            case 9:
            case 10:
            case 12:
                if (sprite.frame < 4) {
                    sprite.spriteId = sprite.baseSprite;
                } else if (sprite.frame < 8) {
                    sprite.spriteId = sprite.baseSprite + 1;
                }
                ++sprite.frame;
                break;
            case 13:
                switch (sprite.frame / 2) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        sprite.spriteId = sprite.baseSprite + sprite.frame / 2;
                        break;
                    case 4:
                    case 5:
                        sprite.spriteId = sprite.baseSprite + sprite.frame / 2 - 2;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        sprite.spriteId = sprite.baseSprite + sprite.frame / 2 - 4;
                        break;
                    case 10:
                        sprite.spriteId = sprite.baseSprite + 5;
                        break;
                    case 11:
                        sprite.spriteId = sprite.baseSprite + 4;
                        break;
                    case 12:
                    case 14:
                    case 16:
                        sprite.spriteId = sprite.baseSprite + 3;
                        break;
                    case 13:
                    case 15:
                    case 17:
                        sprite.spriteId = sprite.baseSprite + 2;
                        break;
                    case 18:
                        sprite.spriteId = sprite.baseSprite + 1;
                        break;
                }
                sprite.frame += sprite.step;
                break;
            case 14:
                if (sprite.frame < 2) {
                    sprite.spriteId = sprite.baseSprite;
                } else {
                    sprite.spriteId = sprite.baseSprite + sprite.frame / 2 % 2;
                }
                sprite.frame += sprite.step;
                break;
            case 15:
                if (sprite.frame / 3 <= 6) {
                    sprite.spriteId = sprite.baseSprite + sprite.frame / 3;
                }
                if (sprite.frame / 3 >= 18) {
                    sprite.spriteId = 48;
                }
                ++sprite.frame;
                break;
            case 16:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                switch (sprite.frame) {
                    case 0:
                        sprite.offsetX = 0;
                        sprite.offsetY = 0;
                        sprite.spriteId = sprite.baseSprite;
                        break;
                    case 1:
                        sprite.offsetX = 2;
                        sprite.offsetY = 1;
                        sprite.spriteId = sprite.baseSprite + 2;
                        break;
                    case 2:
                        sprite.offsetX = 0;
                        sprite.offsetY = 0;
                        sprite.spriteId = sprite.baseSprite;
                        break;
                }
                ++sprite.frame;
                if (sprite.frame < sprite.frameCount) break;
                sprite.frame = 0;
                break;
            case 17:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                switch (sprite.frame) {
                    case 0:
                        sprite.offsetX = 0;
                        sprite.offsetY = 0;
                        sprite.spriteId = sprite.baseSprite;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sprite.offsetX = 3;
                        sprite.offsetY = -3;
                        sprite.spriteId = sprite.baseSprite + 1;
                        break;
                    case 6:
                        sprite.offsetX = 2;
                        sprite.offsetY = 1;
                        sprite.spriteId = sprite.baseSprite + 2;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        sprite.offsetX = 3;
                        sprite.offsetY = -3;
                        sprite.spriteId = sprite.baseSprite + 1;
                        break;
                    case 12:
                        sprite.offsetX = 0;
                        sprite.offsetY = 0;
                        sprite.spriteId = sprite.baseSprite;
                        break;
                }
                ++sprite.frame;
                if (sprite.frame <= sprite.frameCount) break;
                sprite.frame = 0;
                break;
            case 18:
                if (sprite.frame < 4) {
                    sprite.spriteId = sprite.baseSprite + sprite.frame;
                } else {
                    sprite.spriteId = sprite.baseSprite;
                }
                ++sprite.frame;
                if (sprite.frame < sprite.frameCount) break;
                sprite.setState(2, sprite.mode);
                break;
            case 19:
                sprite.spriteId = sprite.baseSprite;
                ++sprite.frame;
                if (sprite.frame < sprite.frameCount) break;
                sprite.setState(2, sprite.mode);
                break;
            case 20:
                if (sprite.frame < 3) {
                    sprite.spriteId = sprite.baseSprite;
                } else {
                    sprite.spriteId = 56;
                }
                ++sprite.frame;
                if (sprite.frame <= sprite.frameCount) break;
                sprite.setState(2, sprite.mode);
                break;
            case 21:
                ++sprite.blinkCount;
                if (sprite.blinkCount == 1) {
                    sprite.decrementLives(1);
                }
                if (sprite.blinkCount >= 10) {
                    sprite.blinkCount = 0;
                    sprite.posX = sprite.packedPos & 0xFFFF;
                    sprite.posY = sprite.packedPos >> 16;
                    sprite.mode = sprite.prevMode;
                    sprite.setState(22, sprite.getMode());
                }
                sprite.spriteId = sprite.baseSprite;
                break;
            case 22:
                ++sprite.blinkCount;
                if (sprite.blinkCount >= 10) {
                    sprite.blinkCount = 0;
                    sprite.setState(2, sprite.getMode());
                }
                sprite.spriteId = sprite.baseSprite;
                break;
            case 30:
                sprite.spriteId = sprite.baseSprite + sprite.frame;
                sprite.frame += sprite.step;
                if (sprite.frame < sprite.frameCount) break;
                sprite.frame = 0;
                break;
            case 31:
                if (sprite.frame < 2) {
                    sprite.spriteId = sprite.baseSprite;
                } else {
                    sprite.spriteId = sprite.baseSprite + 1;
                }
                ++sprite.frame;
                if (sprite.frame <= 4) break;
                sprite.frame = 0;
                break;
            case 32:
                if (sprite.frame < sprite.frameCount - 2) {
                    sprite.spriteId = sprite.baseSprite + sprite.frame / 2;
                } else {
                    sprite.spriteId = 48;
                }
                ++sprite.frame;
                break;
            case 35:
                switch (sprite.frame / 2) {
                    case 0:
                    case 2:
                        sprite.spriteId = sprite.baseSprite;
                        break;
                    case 1:
                        sprite.spriteId = sprite.baseSprite + 1;
                        break;
                    case 3:
                        sprite.spriteId = sprite.baseSprite + 2;
                        break;
                }
                ++sprite.frame;
                if (sprite.frame / 2 < 4) break;
                sprite.frame = 0;
                break;
            case 38:
                ++sprite.frame;
                break;
            case 40:
                if (sprite.frame < 4) {
                    sprite.spriteId = sprite.baseSprite;
                } else if (sprite.frame < 8) {
                    sprite.spriteId = sprite.baseSprite + 1;
                }
                ++sprite.frame;
                break;
            case 47:
                sprite.spriteId = sprite.baseSprite + sprite.frame / 2;
                if (sprite.frame > 5) {
                    sprite.spriteId = sprite.baseSprite;
                }
                ++sprite.frame;
                if (sprite.frame < sprite.frameCount) break;
                sprite.setState(35, sprite.mode);
                break;
            case 49:
                if (sprite.frame / 2 % 2 == 0) {
                    sprite.spriteId = sprite.baseSprite;
                } else {
                    sprite.spriteId = sprite.baseSprite + 1;
                }
                ++sprite.frame;
                break;
        }
    }

    public final void advance() {
        ActionSprite sprite;
        ActionSprite sprite2 = sprite = this;
        if (!sprite.active) {
            return;
        }
        switch (sprite2.type) {
            case 1:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                sprite.spriteId = sprite.baseSprite + sprite.frame;
                if (sprite.frame > 1) {
                    sprite.offsetX = sprite.mode == 0 ? 2 : -2;
                } else {
                    sprite.offsetX = 0;
                }
                sprite.frame += sprite.step;
                if (sprite.frame < sprite.frameCount) break;
                sprite.frame = 0;
                break;
            case 2:
            case 8:
                break;
            case 3:
                if (sprite.frame < 2) {
                    sprite.facing = 0;
                    sprite.spriteId = sprite.baseSprite + sprite.frame;
                } else {
                    sprite.facing = 2;
                    sprite.spriteId = sprite.baseSprite + sprite.frame - 2;
                }
                sprite.frame += sprite.step;
                if (sprite.frame < sprite.frameCount) break;
                sprite.frame = 0;
                break;
            case 5:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                sprite.spriteId = sprite.baseSprite + sprite.frame / 3;
                if (sprite.baseSprite != 34) {
                    switch (sprite.frame / 2) {
                        case 1:
                        case 2:
                            sprite.offsetX = sprite.mode == 2 ? -1 : 1;
                            break;
                        case 3:
                            sprite.offsetX = sprite.mode == 2 ? -2 : 2;
                            break;
                    }
                }
                sprite.frame += sprite.step;
                if (sprite.frame < sprite.frameCount) break;
                sprite.frame = 0;
                break;
            case 11:
                sprite.offsetX = 0;
                sprite.offsetY = 0;
                sprite.spriteId = sprite.baseSprite + sprite.frame;
                if (sprite.frame == 3) {
                    sprite.spriteId = sprite.baseSprite + 1;
                }
                sprite.frame += sprite.step;
                if (sprite.frame < sprite.frameCount) break;
                sprite.frame = 0;
                break;
        }
    }

    public final void setHighlight(boolean highlight) {
        ActionSprite frag = this;
        frag.baseSprite = highlight ? 38 : 34;
    }

    public final void render() {
        ActionSprite sprite;
        ActionSprite sprite2 = sprite = this;
        if (!sprite.active) {
            return;
        }
        sprite.advanceTicks();
        if (sprite.isPending() && sprite.pendingTicks % 2 == 1) {
            sprite.pending = false;
            return;
        }
        if (sprite.blinkCount % 2 == 1) {
            return;
        }
        if (sprite.hidden) {
            return;
        }
        if (sprite.paused) {
            ++sprite.pauseTicks;
            if (sprite.pauseTicks >= 4) {
                sprite.pauseTicks = 0;
            }
            if (sprite.pauseTicks < 2) {
                return;
            }
        }
        switch (sprite2.type) {
            case 1:
            case 2:
            case 11:
            case 14:
            case 18:
            case 19:
            case 20:
            case 30:
            case 31:
            case 32:
            case 35:
            case 39:
            case 40:
            case 41:
            case 47:
            case 49:
                store.setFrame(sprite.spriteId);
                if (sprite.paused) {
                    if (sprite.facing == 0) {
                        store.drawSpriteLayer(sprite.posX - sprite.getOffsetX(), sprite.posY - sprite.getOffsetY(), sprite.facing, true, 100);
                    }
                    if (sprite.facing == 2) {
                        store.drawSpriteLayer(sprite.posX - (sprite.getWidth() - sprite.getOffsetX()), sprite.posY - sprite.getOffsetY(), sprite.facing, true, 100);
                    }
                    break;
                }
                if (sprite.facing == 0) {
                    store.drawSprite(sprite.posX - sprite.getOffsetX(), sprite.posY - sprite.getOffsetY(), sprite.facing, true);
                }
                if (sprite.facing == 2) {
                    store.drawSprite(sprite.posX - (sprite.getWidth() - sprite.getOffsetX()), sprite.posY - sprite.getOffsetY(), sprite.facing, true);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 15:
            case 21:
            case 22:
                store.setFrame(sprite.spriteId);
                if (sprite.paused) {
                    store.drawSpriteLayer(sprite.posX - sprite.getWidth() / 2 + sprite.offsetX, sprite.posY - sprite.getHeight() + sprite.offsetY, sprite.facing, true, 100);
                    break;
                }
                store.drawSprite(sprite.posX - sprite.getWidth() / 2 + sprite.offsetX, sprite.posY - sprite.getHeight() + sprite.offsetY, sprite.facing, true);
                break;
            case 16:
            case 17:
                store.setFrame(sprite.spriteId);
                store.drawSprite(sprite.posX - sprite.getBoxWidth() / 2 + sprite.offsetX, sprite.posY - sprite.getHeight() + sprite.offsetY, sprite.facing, true);
                break;
            case 38:
                store.setFrame(sprite.spriteId);
                if (sprite.facing == 0) {
                    store.drawSprite(sprite.posX - sprite.getOffsetX(), sprite.posY - sprite.getOffsetY(), sprite.facing, true);
                }
                if (sprite.facing == 2) {
                    store.drawSprite(sprite.posX - (sprite.getWidth() - sprite.getOffsetX()), sprite.posY - sprite.getOffsetY(), sprite.facing, true);
                }
                SpriteLayer.sheet3.getImage(43, (byte)-1);
                if (sprite.getFrame() - 1 <= 13) {
                    MainCanvas.graphics.setColor(0xC9C59F);
                    MainCanvas.graphics.drawLine(LevelScene.toScreenX(sprite.posX - 15 - (sprite.getFrame() - 1) * 5), LevelScene.toScreenY(sprite.posY - 22), LevelScene.toScreenX(sprite.posX - 15), LevelScene.toScreenY(sprite.posY - 22));
                    MainCanvas.graphics.drawImage(SpriteLayer.sheet3.image, LevelScene.toScreenX(sprite.posX - 15 - (sprite.getFrame() - 1) * 5), LevelScene.toScreenY(sprite.posY - 17), 0x28);
                    break;
                }
                MainCanvas.graphics.setColor(0xC9C59F);
                MainCanvas.graphics.drawLine(LevelScene.toScreenX(sprite.posX - 15 - 65 + (sprite.getFrame() - 13) * 5), LevelScene.toScreenY(sprite.posY - 22), LevelScene.toScreenX(sprite.posX - 15), LevelScene.toScreenY(sprite.posY - 22));
                MainCanvas.graphics.drawImage(SpriteLayer.sheet3.image, LevelScene.toScreenX(sprite.posX - 15 - 65 + (sprite.getFrame() - 13) * 5), LevelScene.toScreenY(sprite.posY - 17), 0x28);
        }
        sprite2.pending = false;
    }
}
