/*
 * Reads the Glide modules declared in the manifest and expects exactly one, GlideConfiguration. It
 * then checks that the Glide singleton built with it prefers ARGB_8888 decoding.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideFindsTheModuleInTheManifestAndDecodesInArgb8888() throws Exception {
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        // A second declared module, or a missing one, changes this count.
        assertEquals(1, modules.size());
        assertEquals(GlideConfiguration.class, modules.get(0).getClass());

        // Glide's own default is RGB_565; only the module asks for ARGB_8888.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        // getDecodeFormat is reached through getDeclaredMethod with access checks off; if Glide
        // renames it, the test fails with NoSuchMethodException.
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
