package com.kaopiz.kprogresshud;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The obfuscated name of KProgressHUD (see {@link KProgressHUD}, the replacement): a(Context) is
 * create, {@link b_2} the Style, and the builder calls return this type.
 */
public class f_2 extends KProgressHUD {

    public interface b_2 {
        Style SPIN_INDETERMINATE = Style.SPIN_INDETERMINATE;
    }

    protected f_2(Context context) {
        super(context);
    }

    public static f_2 a(Context context) {
        return new f_2(context);
    }

    @Override
    public f_2 a(Style style) {
        super.a(style);
        return this;
    }

    @Override
    public f_2 a(boolean cancellable) {
        super.a(cancellable);
        return this;
    }

    @Override
    public f_2 a(DialogInterface.OnCancelListener listener) {
        super.a(listener);
        return this;
    }

    @Override
    public f_2 a() {
        super.a();
        return this;
    }
}
