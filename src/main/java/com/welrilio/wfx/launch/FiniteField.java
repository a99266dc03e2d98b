package com.welrilio.wfx.launch;

/**
 * A binary extension field GF(2^m) for Reed-Solomon coding, given by its primitive polynomial
 * (e.g. 0x11D for GF(256)), its size and the generator base (the first exponent of the
 * generator polynomial's roots). Addition is XOR; multiplication goes through exp/log tables.
 */
public final class FiniteField {

    private final int size;
    private final int generatorBase;
    private final int[] expTable;
    private final int[] logTable;

    public FiniteField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
    }

    /** The generator raised to {@code a}. */
    public int exp(int a) {
        return expTable[a % (size - 1)];
    }

    /** The power the generator is raised to for {@code a}, which must not be 0. */
    public int log(int a) {
        if (a == 0) {
            throw new ArithmeticException("log(0)");
        }
        return logTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException("inverse(0)");
        }
        return expTable[size - 1 - logTable[a]];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    /** Addition and subtraction are the same in GF(2^m). */
    public static int add(int a, int b) {
        return a ^ b;
    }

    public int getSize() {
        return size;
    }

    public int getGeneratorBase() {
        return generatorBase;
    }
}
