/*
 * Computes Reed-Solomon check symbols over the given finite field and writes them into the tail of
 * the caller's array. encode asks generator for the generator polynomial of the needed degree, and
 * generator builds each degree from the previous one and caches all of them, so later requests
 * reuse earlier work. The remainder of dividing the shifted data polynomial by that generator
 * becomes the check symbols.
 */
package com.welrilio.wfx.launch;

import java.util.ArrayList;
import java.util.List;

/**
 * 里德所罗门二进制扩展域编码器
 *
 */
public final class ReedSolomonEncoder {

    private final FiniteField field;
    private final List<Polynomial> cachedGenerators;

    public ReedSolomonEncoder(FiniteField field) {
        this.field = field;
        this.cachedGenerators = new ArrayList<>();
        // The constant polynomial 1 is the degree-0 generator and the base every higher degree is
        // built on.
        cachedGenerators.add(new Polynomial(field, new int[]{1}));
    }

    /**
     * 生成多项式
     *
     * @param degree 多项式次数
     * @return 对应次数的生成多项式
     */
    private Polynomial generator(int degree) {
        // Grows the cache one degree at a time up to degree, each step multiplying the last
        // generator by a linear factor with coefficients 1 and field.exp(d - 1 + generatorBase);
        // e.g. degree 2 from the initial cache multiplies 1 by the factors for exponents base and
        // base + 1.
        if (degree >= cachedGenerators.size()) {
            Polynomial lastGenerator = cachedGenerators.get(cachedGenerators.size() - 1);
            for (int d = cachedGenerators.size(); d <= degree; d++) {
                Polynomial nextGenerator = lastGenerator.multiply(
                        new Polynomial(field, new int[]{1, field.exp(d - 1 + field.getGeneratorBase())}));
                cachedGenerators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return cachedGenerators.get(degree);
    }


    /**
     * 核心算法
     * <p>
     * 数据字节补上至少等于数据字码的多个零字节（设定纠错字节数为ecBytes）
     * 对应的unsigned int多项式 除以 生成多项式
     * 余数多项式作为 纠错字码 追加在数据字码后面
     *
     * @param toEncode 数据字码
     * @param ecBytes  纠错字节数
     */
    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        //注意 ！！！这里是 纠错字码长度 占 toEncode中 末尾 字节的长度
        int dataBytes = toEncode.length - ecBytes;
        // toEncode must hold the data followed by ecBytes slots to be overwritten; e.g. a
        // length-26 array with ecBytes 10 encodes its first 16 values.
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        Polynomial generator = generator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        //有限制长度的数组拷贝
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);

        Polynomial info = new Polynomial(field, infoCoefficients);
        //乘以x^ecBytes,补齐成为标准的多项式
        info = info.multiplyByMonomial(ecBytes, 1);
        Polynomial[] qr = info.divide(generator);
        int[] remainder = qr[1].getCoefficients();
        // The remainder can have fewer than ecBytes coefficients when its leading terms are zero;
        // e.g. ecBytes 10 with a 7-term remainder writes 3 zeros first, so the check symbols still
        // fill exactly the last ecBytes slots.
        int numZeroCoefficients = ecBytes - remainder.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(remainder, 0, toEncode, dataBytes + numZeroCoefficients, remainder.length);
    }

}
