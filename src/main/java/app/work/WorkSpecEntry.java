/*
 * Pairs a work id and spec with their tag set, passing each argument through a parameter check
 * before storing it.
 */
package app.work;

import app.lang.Preconditions2;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class WorkSpecEntry {
    public final UUID id;
    public final app.bridge.WorkSpec workSpec;
    public final Set tags;
    public WorkSpecEntry(UUID id, app.bridge.WorkSpec workSpec, LinkedHashSet linkedHashSet) {
        Preconditions2.checkParameter(id, "id");
        Preconditions2.checkParameter(workSpec, "workSpec");
        Preconditions2.checkParameter(linkedHashSet, "tags");
        this.id = id;
        this.workSpec = workSpec;
        // The given set is stored as is, not copied, so later changes by the caller show through.
        this.tags = linkedHashSet;
    }
}
