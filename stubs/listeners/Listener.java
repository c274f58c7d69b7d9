// Stands for a library's listener type (library not identified); nothing calls a member of it here.
package listeners;

public interface Listener {
}
