package com.obtevik.karostartupclient;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp, which URLImageParser uses.
 */
@GlideModule
public final class KaroGlideModule extends AppGlideModule {
}
