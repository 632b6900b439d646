/*
 * Stand-in for the device's OpenGL ES renderer (GL10, GL11, GL11Ext): glGenTextures hands out
 * fresh texture ids and every other call does nothing. Under Robolectric no GL thread runs, so the
 * host calls the game's GLRenderer with this object.
 */
package jp.co.syritec.host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GlStandIn {

	private GlStandIn() {
	}

	public static GL10 create() {
		final int[] nextId = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int count = (Integer) args[0];
						for (int i = 0; i < count; i++) {
							if (args[1] instanceof int[]) {
								((int[]) args[1])[(Integer) args[2] + i] = nextId[0]++;
							} else {
								((IntBuffer) args[1]).put(nextId[0]++);
							}
						}
					}
					Class<?> type = method.getReturnType();
					if (method.getName().equals("toString")) {
						return "GlStandIn";
					} else if (method.getName().equals("equals")) {
						return proxy == args[0];
					} else if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type == float.class) {
						return 0f;
					}
					return null;
				});
	}
}
