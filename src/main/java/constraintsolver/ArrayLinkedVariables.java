/*
 * Stores one row's variables and their float coefficients as a singly linked list threaded through
 * three parallel arrays, with insertions placed in ascending variable id order. head is the first
 * slot, nextIndices links slots, and -1 ends the list. tail and wrapped pick the slot for a new
 * entry: until the arrays fill, entries take tail + 1, after that slots freed by remove are
 * reused, and when none is free the three arrays double. The add, put and remove methods also
 * adjust the variable's usageCount and its link to the owning row.
 */
package constraintsolver;

import androidx.fragment.app.g0_2;

import bridge.VariableCache;

import java.util.Arrays;

/**
 * Smart class that manage a list of variables.
 * It is used internally by the Linear Rows.
 *
 */
public final class ArrayLinkedVariables implements RowVariables {
    public final LinearRow owner;
    public int size = 0;
    /**
     * Slot index of the next list element for each slot, -1 after the last one.
     */
    public int[] nextIndices;
    /**
     * Variable id stored in each slot; remove writes -1 there to mark the slot free.
     */
    public int[] variableIds;
    public float[] weights;
    /**
     * Slot of the first element, or -1 when the list is empty.
     */
    public int head = -1;
    /**
     * Last slot handed out in order; once wrapped is set it instead points at a slot to try
     * reusing.
     */
    public int tail = -1;
    /**
     * Set when tail reaches the last slot, so new entries stop taking tail + 1 and look for a free
     * slot or grow the arrays instead.
     */
    public boolean wrapped = false;
    /**
     * Target array length, doubled each time the arrays grow.
     */
    public int capacity = 8;
    public final VariableCache variables;

    @Override
    public final float get(Variable variable) {
        int counter = 0;
        // The walk ends either on a -1 link or after size steps; an absent variable gives 0, the
        // same as a zero coefficient.
        for(int dx = head; dx != -1 && counter < size; dx = nextIndices[dx]) {
            if (variableIds[dx] == variable.id) {
                return weights[dx];
            }
            counter++;
        }
        return 0.0F;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final void clear() {
        int dx = head;
        int counter = 0;
        for(; dx != -1 && counter < size; dx = nextIndices[dx]) {
            // indexedVariables maps an id back to its Variable, and null entries are skipped;
            // afterwards only head, tail, wrapped and size are reset, and the old array contents
            // are overwritten by later inserts.
            Variable key = ((Variable[])variables.indexedVariables)[variableIds[dx]];
            if (key != null) {
                key.removeFromRow(owner);
            }
            counter++;
        }
        head = -1;
        tail = -1;
        wrapped = false;
        size = 0;
    }

    @Override
    public final boolean contains(Variable variable) {
        if (head != -1) {
            int counter = 0;
            for(int dx = head; dx != -1 && counter < size; dx = nextIndices[dx]) {
                if (variableIds[dx] == variable.id) {
                    return true;
                }
                counter++;
            }
        }

        return false;
    }

    public ArrayLinkedVariables(LinearRow lrow, VariableCache cache) {
        nextIndices = new int[capacity];
        variableIds = new int[capacity];
        weights = new float[capacity];
        owner = lrow;
        variables = cache;
    }

    @Override
    public final Variable getVariable(int index) {
        // Positional access walks index steps from head, so it costs time in proportion to index;
        // an index out of range returns null.
        int dx = head;
        int counter = 0;
        while(dx != -1 && counter < size) {
            if (counter == index) {
                return ((Variable[])variables.indexedVariables)[variableIds[dx]];
            }
            dx = nextIndices[dx];
            counter++;
        }

        return null;
    }

    @Override
    public final float getVariableValue(int index) {
        // Same positional walk as getVariable, returning 0 for an index out of range.
        int dx = head;
        int counter = 0;
        while(dx != -1 && counter < size) {
            if (counter == index) {
                return weights[dx];
            }
            dx = nextIndices[dx];
            counter++;
        }

        return 0.0F;
    }

    @Override
    public final void invert() {
        int dx = head;
        int counter = 0;
        while(dx != -1 && counter < size) {
            weights[dx] *= -1.0F;
            dx = nextIndices[dx];
            counter++;
        }
    }

    @Override
    public final void divide(float value) {
        int dx = head;
        int counter = 0;
        while(dx != -1 && counter < size) {
            weights[dx] /= value;
            dx = nextIndices[dx];
            counter++;
        }
    }

    @Override
    public final float updateFromRow(LinearRow sysRow, boolean flag) {
        // Substitutes sysRow's definition here: it takes this row's coefficient v of sysRow's
        // constantVariable, removes that variable, then adds v times each of sysRow's terms. With
        // v = 2, a term 3·y in sysRow adds 6·y, which merges with any existing y. v is returned so
        // the caller can scale the constant.
        float value = get(sysRow.constantVariable);
        remove(sysRow.constantVariable, flag);
        RowVariables variables = sysRow.linkedVariables;
        int counter = 0;
        int count = variables.size();
        while(counter < count) {
            Variable variable = variables.getVariable(counter);
            add(variable, variables.get(variable) * value, flag);
            counter++;
        }

        return value;
    }

    @Override
    public final void add(Variable variable, float value, boolean removeFromDefinition) {
        // Coefficients within 0.001 of zero are ignored, so adding 0.0005 changes nothing.
        if (value > -0.001F && value < 0.001F) {
            return;
        }

        // An empty list always places the entry in slot 0.
        if (head == -1) {
            head = 0;
            weights[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!wrapped) {
                tail++;
                if (tail >= variableIds.length) {
                    wrapped = true;
                    tail = variableIds.length - 1;
                }
            }
        } else {
            int counter = 0;
            int dx = head;
            int ix = -1;
            while(dx != -1 && counter < size) {
                if (variableIds[dx] == variable.id) {
                    // For an existing entry the coefficients are summed, and a sum within 0.001 of
                    // zero unlinks it; for example 1.5 + -1.4995 = 0.0005 becomes 0 and the entry
                    // is removed.
                    float value1 = weights[dx] + value;
                    if (value1 > -0.001F && value1 < 0.001F) {
                        value1 = 0.0F;
                    }

                    weights[dx] = value1;
                    if (value1 == 0.0F) {
                        if (dx == head) {
                            head = nextIndices[dx];
                        } else {
                            nextIndices[ix] = nextIndices[dx];
                        }

                        if (removeFromDefinition) {
                            variable.removeFromRow(owner);
                        }

                        // Once wrapped, the unlinked slot becomes the next candidate for reuse.
                        if (wrapped) {
                            tail = dx;
                        }

                        variable.usageCount--;
                        size--;
                    }

                    return;
                }

                // ix ends as the last slot with a smaller id, which is the predecessor for the
                // insert.
                if (variableIds[dx] < variable.id) {
                    ix = dx;
                }

                dx = nextIndices[dx];
                counter++;
            }

            // The slot is tail + 1 before wrapping. After wrapping it is tail if that slot is
            // marked -1; otherwise a scan looks for any -1 slot while size is below the array
            // length, and growth follows only if nothing is found.
            int iAvailable = tail + 1;
            if (wrapped) {
                if (variableIds[tail] != -1) {
                    iAvailable = variableIds.length;
                } else {
                    iAvailable = tail;
                }
            }

            if (iAvailable >= variableIds.length && size < variableIds.length) {
                for(int i = 0; i < variableIds.length; i++) {
                    if (variableIds[i] == -1) {
                        iAvailable = i;
                        break;
                    }
                }
            }

            // On growth the new entry takes the old length as its slot: with 8 slots, capacity
            // becomes 16, the entry goes in slot 8, and tail goes from 7 to 8.
            if (iAvailable >= variableIds.length) {
                iAvailable = variableIds.length;
                capacity *= 2;
                wrapped = false;
                tail = iAvailable - 1;
                weights = Arrays.copyOf(weights, capacity);
                variableIds = Arrays.copyOf(variableIds, capacity);
                nextIndices = Arrays.copyOf(nextIndices, capacity);
            }

            variableIds[iAvailable] = variable.id;
            weights[iAvailable] = value;
            // Linking after ix keeps the ids ascending, and with no smaller id the entry becomes
            // the new head.
            if (ix != -1) {
                nextIndices[iAvailable] = nextIndices[ix];
                nextIndices[ix] = iAvailable;
            } else {
                nextIndices[iAvailable] = head;
                head = iAvailable;
            }

            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!wrapped) {
                tail++;
            }

            // When tail reaches the array end, reuse mode switches on and tail is pinned at the
            // last slot.
            if (tail >= variableIds.length) {
                wrapped = true;
                tail = variableIds.length - 1;
            }
        }

    }

    @Override
    public final float remove(Variable variable, boolean removeFromVariable) {
        if (head != -1) {
            int counter = 0;
            int ix = -1;
            // Returns the removed coefficient, or 0 when the variable is absent; ix trails one
            // step behind dx so the predecessor can be relinked.
            for(int dx = head; dx != -1 && counter < size; dx = nextIndices[dx]) {
                if (variableIds[dx] == variable.id) {
                    if (dx == head) {
                        head = nextIndices[dx];
                    } else {
                        nextIndices[ix] = nextIndices[dx];
                    }

                    if (removeFromVariable) {
                        variable.removeFromRow(owner);
                    }

                    variable.usageCount--;
                    size--;
                    // Marking the slot -1 lets the free-slot search in add and put find it later.
                    variableIds[dx] = -1;
                    if (wrapped) {
                        tail = dx;
                    }

                    return weights[dx];
                }

                ix = dx;
                counter++;
            }
        }

        return 0.0F;
    }

    @Override
    public final void put(Variable variable, float value) {
        // Unlike add, put overwrites an existing coefficient instead of summing. An exact 0
        // removes the variable and detaches it from the row, while small non-zero values are
        // stored as they are.
        if (value == 0.0F) {
            remove(variable, true);
        } else if (head == -1) {
            head = 0;
            weights[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!wrapped) {
                tail++;
                if (tail >= variableIds.length) {
                    wrapped = true;
                    tail = variableIds.length - 1;
                }
            }
        } else {
            int counter = 0;
            int dx = head;
            int ix = -1;
            while(dx != -1 && counter < size) {
                if (variableIds[dx] == variable.id) {
                    weights[dx] = value;
                    return;
                }

                if (variableIds[dx] < variable.id) {
                    ix = dx;
                }

                dx = nextIndices[dx];
                counter++;
            }

            int iAvailable = tail + 1;
            if (wrapped) {
                if (variableIds[tail] != -1) {
                    iAvailable = variableIds.length;
                } else {
                    iAvailable = tail;
                }
            }

            if (iAvailable >= variableIds.length && size < variableIds.length) {
                for(int i = 0; i < variableIds.length; i++) {
                    if (variableIds[i] == -1) {
                        iAvailable = i;
                        break;
                    }
                }
            }

            if (iAvailable >= variableIds.length) {
                iAvailable = variableIds.length;
                capacity *= 2;
                wrapped = false;
                tail = iAvailable - 1;
                weights = Arrays.copyOf(weights, capacity);
                variableIds = Arrays.copyOf(variableIds, capacity);
                nextIndices = Arrays.copyOf(nextIndices, capacity);
            }

            variableIds[iAvailable] = variable.id;
            weights[iAvailable] = value;
            if (ix != -1) {
                nextIndices[iAvailable] = nextIndices[ix];
                nextIndices[ix] = iAvailable;
            } else {
                nextIndices[iAvailable] = head;
                head = iAvailable;
            }

            variable.usageCount++;
            variable.addToRow(owner);
            ++size;
            if (!wrapped) {
                tail++;
            }

            // A list that fills every slot also switches to reuse mode, so the next insert scans
            // for a free slot or grows the arrays.
            if (size >= variableIds.length) {
                wrapped = true;
            }

            if (tail >= variableIds.length) {
                wrapped = true;
                tail = variableIds.length - 1;
            }
        }

    }

    @Override
    public final String toString() {
        String str = "";
        int dx = head;
        int counter = 0;
        while(dx != -1 && counter < size) {
            // Appends " -> weight : variable" for each entry in list order.
            str = g0_2.m(str, " -> ");
            str = Strings.builder(str).append(weights[dx]).append(" : ").toString();
            str = Strings.builder(str).append(((Variable[])variables.indexedVariables)[variableIds[dx]]).toString();
            dx = nextIndices[dx];
            counter++;
        }

        return str;
    }
}
