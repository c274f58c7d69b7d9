/*
 * Package-private HashMap subclass that adds no behavior of its own.
 */
package trace.bridge;

import java.util.HashMap;

final class HandleMap extends HashMap {
}
