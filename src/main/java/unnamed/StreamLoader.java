/*
 * Loads a script program from an ImageBank archive entry into a new ScriptInterpreter, then steps
 * it once per update while running is set. load reads a block count, block offsets and three byte
 * arrays, and update reports block ends to the canvas.
 */
package unnamed;

import java.io.DataInputStream;

public final class StreamLoader {

    public ScriptInterpreter interpreter;
    public GameCanvas sink;
    public ImageBank archive;
    public boolean running = false;
    public int currentId = -1;
    public int entryCount;
    public int lastIndex;
    public short[] offsets;
    public byte[] opcodes;
    public byte[] operandKinds;
    public byte[] operandValues;

    public StreamLoader(GameCanvas sink, ImageBank archive) {
        this.sink = sink;
        interpreter = null;
        this.archive = archive;
    }

    /**
     * Runs only when an interpreter exists and running is true. sink.endBlock is called on every
     * update that finds the block finished.
     */
    public final void update() {
        if (interpreter != null && running) {
            interpreter.run();
            if (interpreter.blockEnded) {
                sink.endBlock();
            }
        }
    }

    public final void load(int id) {
        DataInputStream stream;
        try {
            // Script id 0 opens archive entry 21. If opening fails, the previous interpreter stays
            // in place.
            stream = archive.open(id + 21);
        } catch (Exception e) {
            return;
        }

        try {

            entryCount = stream.readUnsignedShort();
            offsets = new short[entryCount + 1];

            for (int i = 0; i <= entryCount; i++) {
                offsets[i] = stream.readShort();
            }

            // The last offset marks the end of the final block and so the total operand length.
            // opcodes gets one extra byte for the interpreter's lookahead past the last operand.
            lastIndex = offsets[entryCount];
            opcodes = new byte[lastIndex + 1];
            operandKinds = new byte[lastIndex];
            operandValues = new byte[lastIndex];

            stream.readFully(opcodes);
            stream.readFully(operandKinds);
            stream.readFully(operandValues);

        } catch (Exception e2) {
        }
        // The archive is closed and the interpreter replaced even when reading stopped early.
        archive.close();
        interpreter = new ScriptInterpreter(sink);
        interpreter.setProgram(entryCount, offsets, opcodes, operandKinds, operandValues);

    }
}
