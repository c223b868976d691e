// Part of the GL stand-in (stubs/gl/GlStandIn.kt): stands in for the platform's EGLContext, whose
// EGL is the native EGL driver (com.google.android.gles_jni.EGLImpl) that the JVM lacks. libGDX's
// Android backend asks that EGL for a GL ES 2 configuration before it makes its GL view
// (AndroidFragmentApplication.initializeForView); this one offers one display with one such
// configuration and makes no surface, so the view is made and the scene is driven through GlStandIn.
// On a device the platform's own class is found first.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class},
        (proxy, m, args) -> {
            switch (m.getName()) {
                case "eglGetDisplay": return new EGLDisplay() {};
                // Reports one matching configuration but leaves the configs array unfilled; the
                // native EGL writes the configurations themselves.
                case "eglChooseConfig": ((int[]) args[4])[0] = 1; return true;
                case "eglGetError": return EGL10.EGL_SUCCESS;
                default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
