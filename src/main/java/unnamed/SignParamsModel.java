/*
 * What the signing dialog shares with its controller while it is open.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

final class SignParamsModel {
    /** Run whenever the preview must be drawn again; the controller binds its redraw here. */
    final List<Runnable> preview = new ArrayList<>();
}
