/*
 * Keeps a fixed set of objects made once by the subclass's createObject. The subclass's
 * createObject runs inside this constructor, before the subclass's own fields are assigned.
 * acquire pops a free object and returns null when none is left. release pushes an object back,
 * and each object should be released once. reset frees every object again.
 */
package unnamed;

import java.util.Stack;

public abstract class ObjectPool {
	
	public ObjectPool(int numObjects) {
		size = numObjects;
		objs = new Stack();
		allObjects = new Object[size];

		for (int i = 0; i < size; i++) {
			allObjects[i] = createObject();
			objs.push(allObjects[i]);
		}
	}

	public final Object[] getAllObjects() {
		return allObjects;
	}

	public final Object acquire() {
		if (objs.empty()) {
			return null;
		}
		
		return objs.pop();
	}

	public final void release(Object obj) {
		objs.push(obj);
	}

	public abstract Object createObject();

	public final void reset() {
		objs.removeAllElements();
		
		// Refilling from allObjects gives the free stack its full set again, whatever was
		// acquired.
		for (int i = 0; i < size; i++) {
			objs.push(allObjects[i]);
		}
	}

	private int size;
	private final Stack objs;
	private final Object[] allObjects;
}
