package com.welrilio.wfx.launch;

/**
 * A polynomial over a FiniteField, coefficients from the highest degree down, kept without
 * leading zeros (the zero polynomial is {0}). Immutable.
 */
public final class Polynomial {

    private final FiniteField field;
    private final int[] coefficients;

    public Polynomial(FiniteField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException("No coefficients");
        }
        this.field = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] trimmed = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, trimmed, 0, trimmed.length);
        this.coefficients = trimmed;
    }

    public int[] getCoefficients() {
        return coefficients.clone();
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int getCoefficient(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    public Polynomial add(Polynomial other) {
        int[] longer = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] shorter = longer == coefficients ? other.coefficients : coefficients;
        int[] sum = longer.clone();
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] = FiniteField.add(sum[offset + i], shorter[i]);
        }
        return new Polynomial(field, sum);
    }

    public Polynomial multiply(Polynomial other) {
        if (isZero() || other.isZero()) {
            return zero();
        }
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                product[i + j] = FiniteField.add(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
            }
        }
        return new Polynomial(field, product);
    }

    /** This polynomial times coefficient * x^degree. */
    public Polynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException("Negative degree");
        }
        if (coefficient == 0) {
            return zero();
        }
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new Polynomial(field, product);
    }

    /** {quotient, remainder} of this polynomial divided by {@code divisor}. */
    public Polynomial[] divide(Polynomial divisor) {
        if (divisor.isZero()) {
            throw new ArithmeticException("Divide by zero polynomial");
        }
        Polynomial quotient = zero();
        Polynomial remainder = this;
        int inverseLead = field.inverse(divisor.getCoefficient(divisor.getDegree()));
        while (!remainder.isZero() && remainder.getDegree() >= divisor.getDegree()) {
            int degree = remainder.getDegree() - divisor.getDegree();
            int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseLead);
            Polynomial term = divisor.multiplyByMonomial(degree, scale);
            quotient = quotient.add(new Polynomial(field, new int[]{scale}).multiplyByMonomial(degree, 1));
            remainder = remainder.add(term);
        }
        return new Polynomial[]{quotient, remainder};
    }

    private Polynomial zero() {
        return new Polynomial(field, new int[]{0});
    }
}
