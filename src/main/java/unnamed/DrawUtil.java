/*
 * Draws images onto MainCanvas.graphics in two ways: through a clip window, or through
 * MainCanvas.drawSprite with a transform code from 0 to 7. drawAnchored moves the position by
 * anchor bits and clips a sub-rectangle out of a sheet. drawTransformed places a piece inside a
 * destination box that is itself flipped or rotated, and merges the piece's transform with the
 * box's through composeTransform. drawImageAt takes the plain drawImage path when the transform is
 * 0. Every clipped draw resets the clip to the full MainCanvas.WIDTH by HEIGHT afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DrawUtil {

    public static void drawAnchored(Image img, int x, int y, int srcX, int srcY,
                                     int clipW, int clipH, int anchor) {
        // The anchor bits match the MIDP Graphics constants: 8 right, 32 bottom, 1 horizontal
        // centre, 2 vertical centre. Each one shifts x or y so the clip box ends with its top-left
        // corner at (x, y). Example: clipW 40 with anchor 1 moves x left by 20.
        if ((anchor & 8) == 8) x -= clipW;
        if ((anchor & 32) == 32) y -= clipH;
        if ((anchor & 1) == 1) x -= (clipW >> 1);
        if ((anchor & 2) == 2) y -= (clipH >> 1);

        // The clip exposes only the clipW by clipH window. The whole image is drawn offset by
        // (srcX, srcY), so that source region falls inside the window; 20 is TOP|LEFT.
        MainCanvas.graphics.setClip(x, y, clipW, clipH);
        MainCanvas.graphics.drawImage(img, x - srcX, y - srcY, 20);
        // Restores the full-screen clip so later draws are not cut to this window.
        MainCanvas.graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    public static void drawTransformed(Image img, int srcX, int srcY, int dstX, int dstY,
                                        int dstW, int dstH,
                                        int transform, int frameTransform) {
        // Default placement, used when frameTransform is 0: the piece sits at its own offset
        // inside the box.
        int drawX = dstX + srcX;
        int drawY = dstY + srcY;
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // Transforms 4 to 7 swap the drawn width and height, so the placement below uses the
        // rotated size.
        switch (transform) {
            case 4: case 5: case 6: case 7:
                int tmp = imgW; imgW = imgH; imgH = tmp;
                break;
        }

        // The sprite is drawn once, with the piece's transform combined with the frame's.
        int effectiveTransform = composeTransform(frameTransform, transform);

        // Each frame transform reflects the piece's offset inside the dstW by dstH box. Case 1
        // reflects y, case 2 reflects x, case 3 reflects both, and cases 4 to 7 swap the roles of
        // srcX and srcY. Example: frameTransform 2 with dstX 0, dstW 100, srcX 10 and a 20-wide
        // image gives drawX = 100 - 10 - 20 = 70.
        switch (frameTransform) {
            case 1: drawY = (dstY + dstH) - srcY - imgH; break;
            case 2: drawX = (dstX + dstW) - srcX - imgW; break;
            case 3: drawX = (dstX + dstW) - srcX - imgW;
                    drawY = (dstY + dstH) - srcY - imgH; break;
            case 4: drawX = dstX + srcY; drawY = dstY + srcX; break;
            case 5: drawX = dstX + dstH - srcY - imgH; drawY = dstY + srcX; break;
            case 6: drawX = dstX + srcY; drawY = dstY + dstW - imgW - srcX; break;
            case 7: drawX = dstX + dstH - srcY - imgH;
                    drawY = dstY + dstW - srcX - imgW; break;
            default: break;
        }

        MainCanvas.drawSprite(img, drawX, drawY, effectiveTransform);
    }

    // combines two sprite transforms into one
    private static int composeTransform(int t1, int t2) {
        // A zero on either side is the identity. Any other pair is read from the lookup table
        // below; for example, t1 2 with t2 1 gives 3.
        if (t1 == 0) return t2;
        if (t2 == 0) return t1;

        switch (t2) {
            case 1:
                switch (t1) {
                    case 1: return 0; case 2: return 3; case 3: return 2;
                    case 4: return 5; case 5: return 4; case 6: return 7;
                    case 7: return 6; default: break;
                } break;
            case 2:
                switch (t1) {
                    case 1: return 3; case 2: return 0; case 3: return 1;
                    case 4: return 6; case 5: return 7; case 6: return 4;
                    case 7: return 5; default: break;
                } break;
            case 3:
                switch (t1) {
                    case 1: return 2; case 2: return 1; case 3: return 0;
                    case 4: return 7; case 5: return 6; case 6: return 5;
                    case 7: return 4; default: break;
                } break;
            case 4:
                switch (t1) {
                    case 1: return 6; case 2: return 5; case 3: return 7;
                    case 4: return 0; case 5: return 2; case 6: return 1;
                    case 7: return 3; default: break;
                } break;
            case 5:
                switch (t1) {
                    case 1: return 7; case 2: return 4; case 3: return 6;
                    case 4: return 1; case 5: return 3; case 6: return 0;
                    case 7: return 2; default: break;
                } break;
            case 6:
                switch (t1) {
                    case 1: return 4; case 2: return 7; case 3: return 5;
                    case 4: return 2; case 5: return 0; case 6: return 3;
                    case 7: return 1; default: break;
                } break;
            case 7:
                switch (t1) {
                    case 1: return 5; case 2: return 6; case 3: return 4;
                    case 4: return 3; case 5: return 1; case 6: return 2;
                    case 7: return 0; default: break;
                } break;
            default: break;
        }
        // Reached only when t1 or t2 is nonzero and outside 1 to 7.
        return t1 + t2;
    }

    public static void drawImageAt(Image img, int x, int y, int transform) {
        // Transform 0 skips drawSprite and draws directly, anchored top-left (20).
        if (transform == 0) {
            MainCanvas.graphics.drawImage(img, x, y, 20);
        } else {
            MainCanvas.drawSprite(img, x, y, transform);
        }
    }
}
