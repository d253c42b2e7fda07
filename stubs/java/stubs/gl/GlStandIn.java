package stubs.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL and OpenGL ES 1.0, which a GPU gives and this machine does not
 * have. It draws nothing: EGL calls succeed and hand back plain display, config, context and
 * surface handles; GL calls do nothing and answer 0.
 */
public final class GlStandIn implements InvocationHandler {
  private static final EGL10 EGL_INSTANCE = (EGL10) Proxy.newProxyInstance(
      GlStandIn.class.getClassLoader(), new Class[] {EGL10.class}, new GlStandIn());
  static final GL10 GL_INSTANCE = (GL10) Proxy.newProxyInstance(
      GlStandIn.class.getClassLoader(), new Class[] {GL10.class}, new GlStandIn());

  /** The EGL that EGLContext.getEGL gives in a run without a GPU. */
  public static EGL getEgl() {
    return EGL_INSTANCE;
  }

  public Object invoke(Object proxy, Method method, Object[] args) {
    String name = method.getName();
    if (name.equals("eglGetDisplay")) {
      return new Display();
    } else if (name.equals("eglChooseConfig")) {
      // One config matches whatever is asked for.
      EGLConfig[] configs = (EGLConfig[]) args[2];
      if (configs != null && configs.length > 0) {
        configs[0] = new Config();
      }
      ((int[]) args[4])[0] = 1;
    } else if (name.equals("eglCreateContext")) {
      return new Context();
    } else if (name.equals("eglCreateWindowSurface")) {
      return new Surface();
    } else if (name.equals("equals")) {
      return Boolean.valueOf(proxy == args[0]);
    } else if (name.equals("hashCode")) {
      return Integer.valueOf(System.identityHashCode(proxy));
    } else if (name.equals("toString")) {
      return "GlStandIn";
    }
    // eglGetError gives EGL_SUCCESS and glGetError GL_NO_ERROR, both 0; every EGL call succeeds.
    Class type = method.getReturnType();
    if (type == boolean.class) {
      return Boolean.TRUE;
    } else if (type == int.class) {
      return Integer.valueOf(name.equals("eglGetError") ? EGL10.EGL_SUCCESS : 0);
    }
    return null;
  }

  static final class Display extends EGLDisplay {
  }

  static final class Config extends EGLConfig {
  }

  static final class Surface extends EGLSurface {
  }

  static final class Context extends EGLContext {
    public GL getGL() {
      return GL_INSTANCE;
    }
  }
}
