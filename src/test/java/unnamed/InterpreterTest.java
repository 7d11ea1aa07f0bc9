/*
 * Builds small bytecode programs by hand, runs them through ScriptInterpreter and checks what
 * lands in its shared registers. Program lays each operand out as one or more positions across
 * three parallel byte streams and records where each block starts. load then closes the last
 * block, hands the streams to setProgram and enters block 0. Each run call is one frame of script.
 * The registers are static and shared by every test, so each test writes its own indices.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

// The rules of ScriptInterpreter: operand kinds, jumps, calls and returns, waits and the stop bit.
public class InterpreterTest {

    /**
     * Operand kind codes written into the kinds stream. SHARED marks a value that indexes the
     * shared registers; the others mark literals of the named width and sign.
     */
    static final int U8 = 0x20, S8 = 0x30, U16 = 0x40, S32 = 0x50, SHARED = 2;

    // a program as StreamLoader hands it over: block offsets, opcodes, operand kinds and values
    static final class Program {
        /**
         * Each stream gets one byte per operand position, so all three stay the same length until
         * load appends to ops.
         */
        final ByteArrayOutputStream ops = new ByteArrayOutputStream(), kinds = new ByteArrayOutputStream(),
                values = new ByteArrayOutputStream();
        /**
         * Eight slots hold at most seven block starts, because load also stores the end offset at
         * index blocks.
         */
        final short[] offsets = new short[8];
        int blocks;

        /**
         * Marks the current position as the start of the next block, so call it before that
         * block's first op.
         */
        Program block() {
            offsets[blocks++] = (short) ops.size();
            return this;
        }

        // operands are (kind, value) pairs; a 16- or 32-bit literal takes two or four positions
        Program op(int opcode, int... operands) {
            for (int i = 0; i < operands.length; i += 2) {
                int size = operands[i] == U16 ? 2 : operands[i] == S32 ? 4 : 1;
                // The most significant byte goes first. U16 0x01C8 writes values 0x01 then 0xC8,
                // and S32 0x000186A0 writes 0x00, 0x01, 0x86, 0xA0; only the low 8 bits of each
                // shifted value reach the stream.
                for (int b = size - 1; b >= 0; b--) {
                    // Only the instruction's first position carries the opcode; every later
                    // position, in any operand, gets 0 in the opcode stream.
                    ops.write(i == 0 && b == size - 1 ? opcode : 0);
                    kinds.write(operands[i]);
                    values.write(operands[i + 1] >> (b * 8));
                }
            }
            return this;
        }

        /**
         * Records the end offset after the last block and appends opcode 2 to the opcode stream
         * alone. It then enters block 0, so run starts at the first block; the tests pass a null
         * sink when no opcode needs the engine.
         */
        ScriptInterpreter load(GameCanvas sink) {
            offsets[blocks] = (short) ops.size();
            ops.write(2);
            ScriptInterpreter interpreter = new ScriptInterpreter(sink);
            interpreter.setProgram(blocks, offsets, ops.toByteArray(), kinds.toByteArray(), values.toByteArray());
            interpreter.enterBlock(0);
            return interpreter;
        }
    }

    /**
     * Alias of ScriptInterpreter.sharedRegisters, taken again before each test.
     */
    static int[] r;

    @Before
    public void tables() {
        ScriptInterpreter.initTables();
        r = ScriptInterpreter.sharedRegisters;
    }

    @Test
    public void everyOperandKindReachesItsRegister() {
        // 0x23 stores its second operand into the register named by the first. S8 -3 is written as
        // byte 0xFD and must come back sign-extended, while U8 200 (0xC8) must not; 0x0a must then
        // leave 456 + (-3) = 453 in register 14.
        new Program().block()
                .op(0x23, SHARED, 10, U8, 200)
                .op(0x23, SHARED, 11, S8, -3)
                .op(0x23, SHARED, 12, U16, 0x01C8)
                .op(0x23, SHARED, 13, S32, 0x000186A0)
                .op(0x0a, SHARED, 12, SHARED, 11, SHARED, 14)
                .load(null).run();
        assertEquals(200, r[10]);
        assertEquals(-3, r[11]);
        assertEquals(456, r[12]);
        assertEquals(100000, r[13]);
        assertEquals(453, r[14]);
    }

    @Test
    public void jumpsAreTakenOnZeroOnPositiveAndAlways() {
        // positions inside the block: one per operand byte
        new Program().block()
                .op(0x20, U8, 0, U8, 4)          // 0: value 0, jump to 4
                .op(0x23, SHARED, 20, U8, 1)     // 2: skipped
                .op(0x21, U8, 0, U8, 8)          // 4: value 0, no jump
                .op(0x23, SHARED, 21, U8, 1)     // 6: done
                .op(0x27, U8, 11)                // 8: jump to 11
                .op(0x23, SHARED, 22, U8, 1)     // 9: skipped
                .op(0x23, SHARED, 23, U8, 1)     // 11: done
                .load(null).run();
        // Register 20 stays 0 because 0x20 saw 0 and jumped to position 4. 0x21 also saw 0 but
        // fell through to position 6, and 0x27 jumped over position 9.
        assertEquals(0, r[20]);
        assertEquals(1, r[21]);
        assertEquals(0, r[22]);
        assertEquals(1, r[23]);
    }

    @Test
    public void aCallRunsTheOtherBlockAndReturnsAfterIt() {
        // Block 0 calls block 1 with 0x03 and then copies register 31 into 30, while block 1 sets
        // 31 to 7 and returns with 0x04. Register 30 ends as 7 only if block 1 ran first and the
        // return resumed at the copy.
        ScriptInterpreter interpreter = new Program()
                .block().op(0x03, U8, 1).op(0x23, SHARED, 30, SHARED, 31)
                .block().op(0x23, SHARED, 31, U8, 7).op(0x04, U8, 0)
                .load(null);
        interpreter.run();
        assertEquals(7, r[31]);
        assertEquals(7, r[30]);
    }

    @Test
    public void theStopBitEndsTheFrameAndAWaitHoldsTheBlockForItsFrames() {
        // Setting 0x80 on an opcode makes run return after that instruction. Expected trace: run 1
        // sets register 40 and stops, run 2 meets the wait of 2, and runs 3 and 4 are held. Run 5
        // then reaches the store to register 41, and run 6 finds the block ended.
        ScriptInterpreter interpreter = new Program().block()
                .op(0x80 | 0x23, SHARED, 40, U8, 1)
                .op(0x80 | 0x28, U8, 2)
                .op(0x23, SHARED, 41, U8, 1)
                .load(null);
        interpreter.run();
        assertEquals(1, r[40]);
        assertEquals(0, r[41]);
        interpreter.run();
        interpreter.run();
        interpreter.run();
        assertEquals(0, r[41]);
        interpreter.run();
        assertEquals(1, r[41]);
        interpreter.run();
        assertEquals(true, interpreter.blockEnded);
    }

    @Test
    public void aChestOpenedByTheScriptTakesItsThirdOperandAsTheObject() throws Exception {
        // Loads the first chapter so that Game.engine() is a live GameCanvas the chest opcode can
        // act on.
        Game.chapter(0);
        // in the first room, object 0 is the sign; the chest animation runs on it and gives bonus 3
        ScriptInterpreter interpreter = new Program().block().op(0x31, U8, 1, U8, 3, U8, 0).load(Game.engine());
        // Cleared first, so the wait below passes only if this run's chest sets it.
        Game.view().bonusDone[3] = false;
        interpreter.run();
        // The engine's chest field holds the object index 0, taken from the third operand.
        assertEquals(0, Game.get(Game.engine(), GameCanvas.class, "chest"));
        Game.waitFor(() -> Game.view().bonusDone[3], 3000);
    }
}
