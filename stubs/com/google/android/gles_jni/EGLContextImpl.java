// Part of the GL stand-in (stubs/gl/GlStandIn.kt, with javax/microedition/khronos/egl/EGLContext.java):
// stands in for the platform's EGL context handle, which makes a native GL binding (GLImpl) that the
// JVM lacks; EGL10.EGL_NO_CONTEXT is one. This one keeps its handle and has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
