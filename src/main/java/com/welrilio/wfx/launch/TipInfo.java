package com.welrilio.wfx.launch;

import java.io.Serializable;

/**
 * A tip attached to an {@link AppEntry} (its {@code tip} and {@code tips}); no code reads its
 * fields yet, so it declares none.
 */
public class TipInfo implements Serializable {
}
