package com.mivorio.dev623845.app735618;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(f_2 builder) {
        // Glide decodes images as 32-bit ARGB instead of the lower-memory default.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
