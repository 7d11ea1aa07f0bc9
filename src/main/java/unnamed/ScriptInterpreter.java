/*
 * Executes a compact bytecode program one block at a time and forwards game commands to a
 * GameCanvas. setProgram installs parallel byte arrays in which each position has an opcode byte,
 * an operand kind and an operand value. A nonzero opcode byte starts an instruction, and the zero
 * bytes after it continue that instruction's operand list. enterBlock points pc at a block's start
 * offset, and run then decodes and executes instructions until the block's end offset, a
 * stop-marked opcode or a pending wait. Register operands read and write three banks: the
 * per-instance frame plus two static arrays shared by every interpreter, so initTables must run
 * before any instance is built.
 */
package unnamed;

public final class ScriptInterpreter {

    /**
     * Bank 2 of every interpreter. The constructor captures this reference, so replacing the array
     * through initTables later leaves existing interpreters on the old array.
     */
    public static int[] sharedRegisters;
    /**
     * Bank 1, shared by all instances. Result opcodes without a destination write fixed slots
     * here: 0 for indirect loads, 1 for abs, 2 for add, 3 for subtract, and so on up to 23 for
     * random. Slot 24 holds the comparison value for opcode 0x26 and slot 25 receives selections.
     */
    private static int[] localRegisters;
    /**
     * Decoded values of the current instruction. This static scratch holds eight entries, so an
     * instruction can carry at most eight operands, and all interpreters share it.
     */
    private static int[] operands;
    /**
     * Kind of each operand: a literal kind, or the bank number a register operand came from, so
     * result opcodes can write back into that register.
     */
    private static byte[] operandTypes;
    /**
     * Register index of each operand, set only in the register case of decoding.
     */
    private static byte[] operandIndexes;
    private static int operandCount = 0;

    /**
     * Indexed by an operand kind of 0, 1 or 2. Bank 0 is this instance's frame, so scripts can
     * read and write the block index, loop counter, restart block and wait counter as registers.
     */
    private int[][] registerBanks;
    private int stackDepth = 0;
    /**
     * Return records for opcode 3. Depth is incremented before each store, so slot 0 stays unused
     * and fifteen nested calls fit.
     */
    private int[] callStack;
    /**
     * Slot 0 is the current block, slot 1 the loop counter, slot 2 the restart block used by
     * opcode 5 when not negative, and slot 3 the wait counter. Slots 4 to 7 are only reachable as
     * bank 0 registers.
     */
    private int[] frame;
    private int pc;
    /**
     * Set by run when pc reaches the current block's end offset; StreamLoader reads it after each
     * run to report the end.
     */
    public boolean blockEnded;
    private GameCanvas sink;
    /**
     * Start offset of each block into the byte arrays. The entry after a block's start is that
     * block's end, so there is one more entry than there are blocks.
     */
    private short[] offsets;
    private byte[] opcodes;
    private byte[] operandKinds;
    private byte[] operandValues;
    private boolean running;

    /**
     * Allocates the static banks and the operand scratch. It must run before the first constructor
     * call, because the constructor stores the bank references.
     */
    public static void initTables() {
        sharedRegisters = new int[61];
        localRegisters = new int[26];
        operands = new int[8];
        operandTypes = new byte[8];
        operandIndexes = new byte[8];
    }

    /**
     * Wires the three register banks, using the static local and shared arrays that exist at
     * construction time.
     */
    public ScriptInterpreter(GameCanvas canvas) {
        sink = canvas;
        frame = new int[8];
        registerBanks = new int[3][];
        registerBanks[1] = localRegisters;
        registerBanks[2] = sharedRegisters;
        registerBanks[0] = frame;
        stackDepth = 0;
        callStack = new int[16];
    }

    /**
     * Keeps the arrays by reference and leaves pc and frame untouched, so the block to run next is
     * chosen by enterBlock.
     */
    public final void setProgram(int entryCount, short[] offsetArray, byte[] opcodeArray, byte[] kindArray, byte[] valueArray) {
        offsets = offsetArray;
        opcodes = opcodeArray;
        operandKinds = kindArray;
        operandValues = valueArray;
    }

    /**
     * Starts block blockIndex from its first byte and clears the loop counter, restart block and
     * call stack. The wait counter in frame[3] is left as it was.
     */
    public final void enterBlock(int blockIndex) {
        frame[0] = blockIndex;
        pc = offsets[blockIndex];
        frame[1] = 0;
        frame[2] = -1;
        stackDepth = 0;
    }

    /**
     * Executes instructions of the current block until one carries a negative opcode byte or the
     * block ends. A pending wait instead uses up the whole call and counts down by one. Example:
     * opcode 0x28 with operand 3 makes the next three calls return at once, and the fourth resumes
     * at the following instruction.
     */
    public final void run() {
        // frame[3] holds a wait counter set by opcode 0x28
        if (frame[3] > 0) {
            frame[3]--;
        } else {
            running = true;
            while (running) {
                // Checked before each decode so an empty block, or a jump to the end offset, stops
                // without reading further. Opcode 2 relies on this by jumping to the end.
                blockEnded = pc >= offsets[frame[0] + 1];
                if (blockEnded) return;

                int startPc = pc;

                // The opcode byte sits at the same position as the instruction's first operand.
                // Because the do loop always decodes one entry, every instruction has at least one
                // operand.
                byte opcode = opcodes[startPc];
                operandCount = 0;
                int pos = startPc;
                // decode operands until the next opcode byte; kinds 0x20..0x50 are literals, others index a register bank
                do {
                    switch (operandKinds[pos]) {
                        case 0x20:
                            // Unsigned byte literal: 0xFF gives 255.
                            operands[operandCount] = operandValues[pos] & 0xff;
                            operandTypes[operandCount] = operandKinds[pos];
                            pos++;
                            break;
                        case 0x30:
                            // Signed byte literal: 0xFF gives -1.
                            operands[operandCount] = operandValues[pos];
                            operandTypes[operandCount] = operandKinds[pos];
                            pos++;
                            break;
                        case 0x40:
                            // Big-endian 16-bit literal over two positions: bytes 0x01 and 0x2C
                            // give 300. The opcode byte at the second position is skipped, not
                            // checked.
                            operands[operandCount] = ((operandValues[pos] & 0xff) << 8) + (operandValues[pos+1] & 0xff);
                            operandTypes[operandCount] = operandKinds[pos];
                            pos += 2;
                            break;
                        case 0x50:
                            // Big-endian 32-bit literal over four positions, built by adding
                            // shifted bytes that do not overlap.
                            operands[operandCount] = ((operandValues[pos] & 0xff) << 24) + ((operandValues[pos+1] & 0xff) << 16)
                                + ((operandValues[pos+2] & 0xff) << 8) + (operandValues[pos+3] & 0xff);
                            operandTypes[operandCount] = operandKinds[pos];
                            pos += 4;
                            break;
                        default:
                            // Any other kind is a bank number into registerBanks, and the value
                            // byte is the register index. Both are remembered so the instruction
                            // can write back to that register.
                            operands[operandCount] = registerBanks[operandKinds[pos]][operandValues[pos]];
                            operandTypes[operandCount] = operandKinds[pos];
                            operandIndexes[operandCount] = operandValues[pos];
                            pos++;
                            break;
                    }
                    operandCount++;
                } while (opcodes[pos] == 0);

                // pc now points at the next nonzero opcode byte. StreamLoader allocates one extra
                // opcode byte past the last operand, so this lookahead stays inside the array at
                // the program's end.
                pc = pos;

                // a negative opcode byte stops execution after this instruction
                running = opcode > 0;

                // The low seven bits select the operation; the high bit is only the stop marker.
                switch (opcode & 0x7f) {
                    case 1:
                        // Debug print of the first operand's bank, index and value. When a second
                        // operand is present, the print happens only if that operand is positive.
                        if (operandCount == 1) System.out.println("Array_" + operandTypes[0] + "[" + operandIndexes[0] + "] = " + operands[0]);
                        else if (operands[1] > 0) {
                            System.out.println("Array_" + operandTypes[0] + "[" + operandIndexes[0] + "] = " + operands[0]);
                        }
                        break;
                    case 2:
                        // Jumping to the block's end offset makes the next loop pass set
                        // blockEnded and return.
                        pc = offsets[frame[0] + 1];
                        break;
                    case 3:
                        // push block, pc and loop counter packed into one int
                        stackDepth++;
                        // The block index takes the low byte, the loop counter the next byte, and
                        // the return pc the upper 16 bits; pc already points past this call.
                        // Example: block 5, counter 2 and pc 300 pack to 5 | 512 | 19660800.
                        callStack[stackDepth] = frame[0] | (pc << 16) | (frame[1] << 8);
                        // The called block starts with a fresh loop counter but runs on the same
                        // frame, so its writes to bank 0 are visible to the caller.
                        frame[0] = operands[0];
                        pc = offsets[operands[0]];
                        frame[1] = 0;
                        break;
                    case 4:
                        // Return. With an empty stack it does nothing and execution continues
                        // after it.
                        if (stackDepth > 0) {
                            frame[0] = callStack[stackDepth] & 0xff;
                            pc = callStack[stackDepth] >> 16 & 0xffff;
                            // The operand is added to the saved return pc, so a return can skip
                            // that many bytes in the caller.
                            pc += operands[0];
                            frame[1] = callStack[stackDepth] >> 8 & 0xff;
                            stackDepth--;
                        }
                        break;
                    case 5:
                        // Restarts from the beginning of a block. The operand names that block
                        // unless frame[2] holds a non-negative block set through bank 0.
                        // enterBlock then resets frame[2] to -1 and clears the call stack.
                        if (frame[2] < 0) {
                            enterBlock(operands[0]);
                        } else {
                            enterBlock(frame[2]);
                        }
                        break;
                    case 6:
                        frame[1] = operands[0];
                        break;
                    case 7:
                        frame[1] = 0;
                        break;
                    case 8:
                        // Counts down and jumps to the block-relative target while the counter
                        // stays positive. After opcode 6 sets 3, the loop body runs three times:
                        // it jumps back at 2 and 1 and falls through at 0.
                        frame[1]--;
                        if (frame[1] > 0) {
                            pc = offsets[frame[0]] + operands[0];
                        }
                        break;
                    case 9:
                        // Result opcodes have two forms. Without a destination operand the result
                        // lands in a fixed local register; otherwise the last operand's bank and
                        // index name the target, so that operand must be a register.
                        if (operandCount == 1) localRegisters[1] = Math.abs(operands[0]);
                        else registerBanks[operandTypes[1]][operandIndexes[1]] = Math.abs(operands[0]);
                        break;
                    case 10:
                        if (operandCount == 2) localRegisters[2] = operands[0] + operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] + operands[1];
                        break;
                    case 11:
                        if (operandCount == 2) localRegisters[3] = operands[0] - operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] - operands[1];
                        break;
                    case 12:
                        if (operandCount == 2) localRegisters[4] = operands[0] * operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] * operands[1];
                        break;
                    case 13:
                        // Division or remainder by zero throws ArithmeticException out of run.
                        if (operandCount == 2) localRegisters[5] = operands[0] / operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] / operands[1];
                        break;
                    case 14:
                        if (operandCount == 2) localRegisters[6] = operands[0] % operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] % operands[1];
                        break;
                    case 15:
                        if (operandCount == 2) localRegisters[7] = (operands[0] == operands[1]) ? 1 : 0;
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = (operands[0] == operands[1]) ? 1 : 0;
                        break;
                    case 16:
                        if (operandCount == 2) localRegisters[8] = (operands[0] < operands[1]) ? 1 : 0;
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = (operands[0] < operands[1]) ? 1 : 0;
                        break;
                    case 17:
                        if (operandCount == 2) localRegisters[9] = (operands[0] > operands[1]) ? 1 : 0;
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = (operands[0] > operands[1]) ? 1 : 0;
                        break;
                    case 18:
                        if (operandCount == 2) localRegisters[10] = (operands[0] <= operands[1]) ? 1 : 0;
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = (operands[0] <= operands[1]) ? 1 : 0;
                        break;
                    case 19:
                        if (operandCount == 2) localRegisters[11] = (operands[0] >= operands[1]) ? 1 : 0;
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = (operands[0] >= operands[1]) ? 1 : 0;
                        break;
                    case 20:
                        // Inclusive range test of operand 0 between operands 1 and 2: 5 with
                        // bounds 3 and 7 yields 1.
                        if (operandCount == 3) localRegisters[12] = ((operands[1] <= operands[0]) && (operands[0] <= operands[2])) ? 1 : 0;
                        else registerBanks[operandTypes[3]][operandIndexes[3]] = ((operands[1] <= operands[0]) && (operands[0] <= operands[2])) ? 1 : 0;
                        break;
                    case 21:
                        // The three-operand form takes the minimum of all three and still writes
                        // local register 13; this opcode has no destination operand.
                        if (operandCount == 2) localRegisters[13] = Math.min(operands[0], operands[1]);
                        else {
                            localRegisters[13] = Math.min(operands[0], operands[1]);
                            localRegisters[13] = Math.min(localRegisters[13], operands[2]);
                        }
                        break;
                    case 22:
                        // Same as opcode 21, but with the maximum and local register 14.
                        if (operandCount == 2) localRegisters[14] = Math.max(operands[0], operands[1]);
                        else {
                            localRegisters[14] = Math.max(operands[0], operands[1]);
                            localRegisters[14] = Math.max(localRegisters[14], operands[2]);
                        }
                        break;
                    case 0x17:
                        if (operandCount == 2) localRegisters[15] = operands[0] & operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] & operands[1];
                        break;
                    case 0x18:
                        if (operandCount == 2) localRegisters[16] = operands[0] | operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] | operands[1];
                        break;
                    case 0x19:
                        if (operandCount == 2) localRegisters[17] = operands[0] ^ operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] ^ operands[1];
                        break;
                    case 0x1a:
                        if (operandCount == 2) localRegisters[18] = operands[0] & ~operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] & ~operands[1];
                        break;
                    case 0x1b:
                        if (operandCount == 1) localRegisters[19] = ~operands[0];
                        else registerBanks[operandTypes[1]][operandIndexes[1]] = ~operands[0];
                        break;
                    case 0x1c:
                        if (operandCount == 2) localRegisters[20] = operands[0] << operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] << operands[1];
                        break;
                    case 0x1d:
                        if (operandCount == 2) localRegisters[21] = operands[0] >> operands[1];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] >> operands[1];
                        break;
                    case 0x1e:
                        // Extracts the 4-bit digit numbered by operand 1, counting from the least
                        // significant. Example: 0x1234 with index 1 shifts right by 4 and yields
                        // 3.
                        if (operandCount == 2) localRegisters[22] = operands[0] >>> (operands[1] << 2) & 0xf;
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = operands[0] >>> (operands[1] << 2) & 0xf;
                        break;
                    case 0x1f:
                        if (operandCount == 2) localRegisters[23] = MainCanvas.randomRange(operands[0], operands[1]);
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = MainCanvas.randomRange(operands[0], operands[1]);
                        break;
                    case 0x20:
                        // Jump targets are relative to the current block's start. Opcode 0x20
                        // jumps when the test value is zero or negative, and 0x21 jumps when it is
                        // positive.
                        if (operands[0] <= 0) pc = offsets[frame[0]] + operands[1];
                        break;
                    case 0x21:
                        if (operands[0] > 0) pc = offsets[frame[0]] + operands[1];
                        break;
                    case 0x22:
                        // Selects operand 1 when operand 0 is positive and operand 2 otherwise,
                        // always into local register 25.
                        localRegisters[25] = operands[0] > 0 ? operands[1] : operands[2];
                        break;
                    case 0x23:
                        // Store. With two operands the value goes to the register operand 0 came
                        // from. With three, operands 0 and 1 are a bank and index computed at run
                        // time.
                        if (operandCount == 2) registerBanks[operandTypes[0]][operandIndexes[0]] = operands[1];
                        else registerBanks[operands[0]][operands[1]] = operands[2];
                        break;
                    case 0x24:
                        // Indirect load from the bank and index held in operands 0 and 1, into
                        // local register 0 or into the third operand's register.
                        if (operandCount == 2) localRegisters[0] = registerBanks[operands[0]][operands[1]];
                        else registerBanks[operandTypes[2]][operandIndexes[2]] = registerBanks[operands[0]][operands[1]];
                        break;
                    case 0x25:
                        // Sets the comparison value used by opcode 0x26.
                        localRegisters[24] = operands[0];
                        break;
                    case 0x26:
                        if (operandCount == 2) {
                            // With two operands, it jumps when operand 0 is below the comparison
                            // value. With three, it falls through only when operand 0 < value <=
                            // operand 1 and jumps otherwise. For a value of 5, bounds 3 and 7 fall
                            // through, while bounds 6 and 9 jump.
                            if (operands[0] < localRegisters[24]) pc = offsets[frame[0]] + operands[1];
                        } else if (operands[0] < localRegisters[24] && (operands[1] >= localRegisters[24])) {
                        } else pc = offsets[frame[0]] + operands[2];
                        break;
                    case 0x27:
                        pc = offsets[frame[0]] + operands[0];
                        break;
                    case 0x28:
                        // Starts a wait that is only checked at the start of the next run call.
                        // This call keeps executing until a stop-marked opcode or the block end.
                        frame[3] = operands[0];
                        break;
                    case 0x2a:
                        // From 0x2A on, opcodes forward their operands to the canvas, and the
                        // operand count picks between alternative command forms.
                        sink.setStage(operands[0]);
                        break;
                    case 0x2b:
                        sink.readKey(operands[0]);
                        break;
                    case 0x2c:
                        if (operandCount == 3) sink.placeEnemy(operands[0], operands[1], operands[2]);
                        else if (operandCount == 5) sink.placeEnemy(operands[0], operands[1] + (operands[2] << 8), operands[3] + (operands[4] << 8));
                        break;
                    case 0x2d:
                        sink.killEnemy(operands[0]);
                        break;
                    case 0x2e:
                        if (operandCount == 2) sink.setEnemyAction(operands[0], operands[1]);
                        else sink.setEnemiesAction(operands[0]);
                        break;
                    case 0x2f:
                        sink.giveItem(operands[0]);
                        break;
                    case 0x30:
                        sink.openDialogue(operands[0]);
                        break;
                    case 0x31:
                        if (operandCount == 2) sink.collect(operands[0], operands[1]);
                        else sink.openChest(operands[0], operands[1], operands[2]);
                        break;
                    case 0x32:
                        if (operandCount == 3) sink.spawnEnemyAt(operands[0], operands[1], operands[2]);
                        else if (operandCount == 2) sink.walkEnemy(operands[0], operands[1]);
                        break;
                    case 0x33:
                        if (operandCount == 3) sink.moveEnemy(operands[0], operands[1], operands[2]);
                        else if (operandCount == 2) sink.standEnemy(operands[0], operands[1]);
                        break;
                    case 0x34:
                        if (operandCount == 3) sink.moveObjectTo(operands[0], operands[1], operands[2]);
                        else if (operandCount == 4) sink.setSprite(operands[0], operands[1], operands[2], operands[3]);
                        else {
                            // With more than four operands, all but the last three are sprite ids
                            // and the last three are shared arguments; six operands give three
                            // ids.
                            int[] sprites = new int[operandCount - 3];
                            for (int i = 0; i < sprites.length; i++) sprites[i] = operands[i];
                            sink.setSprites(sprites, operands[operandCount - 3], operands[operandCount - 2], operands[operandCount - 1]);
                        }
                        break;
                    case 0x35:
                        if (operandCount == 1) sink.hideSprite(operands[0]);
                        else if (operandCount == 2) sink.showSprite(operands[0], operands[1]);
                        break;
                    case 0x36:
                        if (operandCount == 1) sink.disableSprite(operands[0]);
                        else if (operandCount == 2) sink.setSpriteState(operands[0], operands[1]);
                        break;
                    case 0x37:
                        sink.selectPlayer(operands[0]);
                        break;
                    case 0x38:
                        sink.playAction(operands[0]);
                        break;
                    case 0x39:
                        sink.markSeen(operands[0]);
                        break;
                    case 0x3a:
                        if (operandCount == 2) sink.setSpriteKind(operands[0], operands[1]);
                        else if (operandCount == 3) sink.moveSpriteBy(operands[0], operands[1], operands[2]);
                        break;
                    case 0x3b:
                        GameCanvas.setFastMode(operands[0]);
                        break;
                    case 0x3c:
                        // One operand runs the detector block and ignores the operand's value.
                        // Four operands rebuild two 16-bit coordinates from byte pairs.
                        if (operandCount == 1) sink.runDetectorBlock();
                        else if (operandCount == 2) sink.placePlayer(operands[0], operands[1]);
                        else if (operandCount == 4) sink.placePlayer(operands[0] + (operands[1] << 8), operands[2] + (operands[3] << 8));
                        break;
                    case 0x3d:
                        if (operandCount == 1) sink.releaseCamera();
                        else if (operandCount == 2) sink.lookAt(operands[0], operands[1]);
                        else if (operandCount == 4) sink.lookAt(operands[0] + (operands[1] << 8), operands[2] + (operands[3] << 8));
                        break;
                    case 0x3e:
                        sink.raiseFlag(operands[0]);
                        break;
                    case 0x3f:
                        if (operandCount == 3) sink.setEnemyStep(operands[0], operands[1], operands[2]);
                        else sink.hurtEnemy(operands[0], operands[1]);
                        break;
                    case 0x40:
                        // Flag conversions differ by opcode. Here only the value 1 means true,
                        // while 0x42, 0x43, 0x47, 0x4F and 0x50 pass true for 0.
                        sink.setTracking(operands[0] == 1);
                        break;
                    case 0x41:
                        if (operandCount == 3) sink.setTerrain(operands[0], operands[1], operands[2]);
                        else if (operandCount == 4) sink.setCameraBounds(operands[0], operands[1], operands[2], operands[3]);
                        break;
                    case 0x42:
                        sink.setFramed(operands[0] == 0);
                        break;
                    case 0x43:
                        sink.setCameraFollow(operands[0] == 0);
                        break;
                    case 0x44:
                        sink.setCellBlock(operands[0], operands[1], operands[2]);
                        break;
                    case 0x45:
                        sink.enemyAttack(operands[0], operands[1]);
                        break;
                    case 0x46:
                        // Three operands combine operands 1 and 2 as the low and high bytes of the
                        // second argument.
                        if (operandCount == 3) sink.startWait(operands[0], (operands[2] << 8) + operands[1]);
                        else sink.startWait(operands[0], operands[1]);
                        break;
                    case 0x47:
                        sink.setLever(operands[0] == 0);
                        break;
                    case 0x48:
                        sink.winStage();
                        break;
                    case 0x49:
                        sink.setLives(operands[0]);
                        break;
                    case 0x4a:
                        // Operands 0 to 3 encode two 16-bit values as byte pairs and the rest are
                        // actor ids, so exactly four operands send an empty array.
                        int[] actors = new int[operandCount - 4];
                        for (int i = 0; i < operandCount - 4; i++) {
                            actors[i] = operands[i + 4];
                        }
                        sink.placeEnemies(operands[0] + (operands[1] << 8), operands[2] + (operands[3] << 8), actors);
                        break;
                    case 0x4b:
                        // Reuses the actors variable declared in the previous case, because switch
                        // cases share one scope.
                        actors = new int[operandCount - 4];
                        for (int i = 0; i < operandCount - 4; i++) {
                            actors[i] = operands[i + 4];
                        }
                        sink.spawnEnemies(operands[0] + (operands[1] << 8), operands[2] + (operands[3] << 8), actors);
                        break;
                    case 0x4c:
                        if (operandCount == 3) sink.playTimedAction(operands[0], (operands[2] << 8) + operands[1]);
                        else sink.playTimedAction(operands[0], operands[1]);
                        break;
                    case 0x4d:
                        sink.setPlatesActive(operands[0] == 1);
                        break;
                    case 0x4e:
                        sink.enemiesAttack();
                        break;
                    case 0x4f:
                        sink.setReady(operands[0] == 0);
                        break;
                    case 0x50:
                        sink.setPaused(operands[0] == 0);
                }
            }
        }
    }
}
