/*
 * Stand-in for the GLWallpaperService library, an outside GL wallpaper host that no reachable
 * registry serves. It hosts a Renderer on the wallpaper engine's surface as a GL surface host does,
 * but on the main looper and with no EGL or GPU behind it: the GL handed to the renderer is a plain
 * GL11 proxy that keeps the calls of the latest frame and gives out fresh names from glGenTextures.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/**
	 * One call made on the stand-in GL: the method's name and its arguments.
	 */
	public static final class GLCall {
		public final String name;
		public final Object[] args;

		GLCall(String name, Object[] args) {
			this.name = name;
			this.args = args == null ? new Object[0] : args;
		}
	}

	public class GLEngine extends Engine {
		private static final long FRAME_MS = 16; // about 60 frames a second

		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private Renderer renderer;
		private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private boolean resumed = true;
		private boolean hasSurface;
		private boolean glSurfaceCreated;
		private boolean sizeChanged;
		private int width;
		private int height;
		private int lastTextureName;
		private List<GLCall> calls = new ArrayList<GLCall>();
		private List<GLCall> lastFrame = new ArrayList<GLCall>();

		private final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class<?>[] { GL11.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(new GLCall(method.getName(), args));
						if (method.getName().equals("glGenTextures")) {
							for (int i = 0; i < (Integer) args[0]; i++)
								((int[]) args[1])[(Integer) args[2] + i] = ++lastTextureName;
						}
						if (method.getReturnType() == boolean.class)
							return false;
						if (method.getReturnType() == int.class)
							return 0;
						return null;
					}
				});

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
				requestRender();
		}

		public int getRenderMode() {
			return renderMode;
		}

		public void requestRender() {
			schedule(0);
		}

		/**
		 * The calls the renderer made on the GL for the latest frame, including the surface
		 * set-up that came just before it.
		 */
		public List<GLCall> getLastFrame() {
			return lastFrame;
		}

		public void onPause() {
			resumed = false;
			glSurfaceCreated = false;
			handler.removeCallbacks(frame);
		}

		public void onResume() {
			resumed = true;
			requestRender();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible)
				onResume();
			else
				onPause();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			hasSurface = true;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			sizeChanged = true;
			requestRender();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
			glSurfaceCreated = false;
			handler.removeCallbacks(frame);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			hasSurface = false;
			handler.removeCallbacks(frame);
			super.onDestroy();
		}

		private void schedule(long delay) {
			handler.removeCallbacks(frame);
			if (resumed && hasSurface)
				handler.postDelayed(frame, delay);
		}

		private void drawFrame() {
			if (renderer == null || !resumed || !hasSurface)
				return;
			if (!glSurfaceCreated) {
				renderer.onSurfaceCreated(gl, null);
				glSurfaceCreated = true;
				sizeChanged = true;
			}
			if (sizeChanged) {
				sizeChanged = false;
				renderer.onSurfaceChanged(gl, width, height);
			}
			renderer.onDrawFrame(gl);
			lastFrame = calls;
			calls = new ArrayList<GLCall>();
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
				schedule(FRAME_MS);
		}
	}
}
