// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.event;

/** The real class also asks for a handler list; the stand-in server finds handlers by parameter type. */
public abstract class Event {
}
