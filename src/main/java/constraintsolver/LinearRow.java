/*
 * Holds one linear equation: an optional constantVariable as its subject, a constantValue, and
 * terms kept in a RowVariables list that is an ArrayLinkedVariables by default. The create methods
 * fill terms and constant for inequality relations. substituteVariable makes a chosen variable the
 * subject by dividing the rest through by its coefficient. updateFromRow and removeVariable fold
 * another row's definition or a variable's fixed value into the constant. The no-argument
 * constructor leaves every field unset, so linkedVariables must be assigned before use.
 */
package constraintsolver;

import androidx.fragment.app.g0_2;

import bridge.VariableCache;

import java.util.ArrayList;

/**
 * Linear Row used by the Linear System for solving the linear equation.
 *
 */
public class LinearRow {
    public Variable constantVariable;
    public float constantValue;
    public RowVariables linkedVariables;
    public boolean isSimple;
    public ArrayList history;

    /**
     * A negative value is stored as its magnitude with all three term signs flipped, so value -5
     * gives constant 5 and terms +first, -second, -third; a value of 0 leaves constantValue
     * unchanged.
     */
    public final void createRowGreaterThan(Variable first, Variable second, Variable third, int value) {
        boolean flag = false;
        if (value != 0) {
            if (value < 0) {
                value *= -1;
                flag = true;
            }

            constantValue = value;
        }

        if (!flag) {
            linkedVariables.put(first, -1.0F);
            linkedVariables.put(second, 1.0F);
            linkedVariables.put(third, 1.0F);
        } else {
            linkedVariables.put(first, 1.0F);
            linkedVariables.put(second, -1.0F);
            linkedVariables.put(third, -1.0F);
        }
    }

    /**
     * Same as createRowGreaterThan, except that the sign of the third term is reversed in both
     * cases.
     */
    public final void createRowLowerThan(Variable first, Variable second, Variable third, int value) {
        boolean flag = false;
        if (value != 0) {
            if (value < 0) {
                value *= -1;
                flag = true;
            }

            constantValue = value;
        }

        if (!flag) {
            linkedVariables.put(first, -1.0F);
            linkedVariables.put(second, 1.0F);
            linkedVariables.put(third, -1.0F);
        } else {
            linkedVariables.put(first, 1.0F);
            linkedVariables.put(second, -1.0F);
            linkedVariables.put(third, 1.0F);
        }
    }

    public final void addSlackVariable(EquationSystem cache, int curcip) {
        // Calls createSlackVariable twice, putting the first result with +1 and the second with
        // -1.
        linkedVariables.put(cache.createSlackVariable(curcip), 1.0F);
        linkedVariables.put(cache.createSlackVariable(curcip), -1.0F);
    }

    public Variable getPivotCandidate(boolean[] elements) {
        return getPivotCandidateExcluding(elements, null);
    }

    /**
     * Among terms with negative coefficients, picks the most negative one whose variable type is 3
     * or 4, skipping ids flagged in elements and the excluded variable; it returns null if none
     * qualify. Coefficients -2 and -5 on type-3 variables choose the -5 one.
     */
    public final Variable getPivotCandidateExcluding(boolean[] elements, Variable exclude) {
        Variable candidate = null;
        int size = linkedVariables.size();
        float f = 0.0F;

        for(int i = 0; i < size; ++i) {
            float value = linkedVariables.getVariableValue(i);
            if (value < 0.0F) {
                Variable variable = linkedVariables.getVariable(i);
                if ((elements == null || !elements[variable.id]) && variable != exclude) {
                    int kind = variable.type;
                    if ((kind == 3 || kind == 4) && value < f) {
                        f = value;
                        candidate = variable;
                    }
                }
            }
        }

        return candidate;
    }

    public final void substituteVariable(Variable variable) {
        // The previous subject returns to the terms with coefficient -1. The chosen variable's
        // coefficient c is then removed, and constant and terms are divided by -c, so c = 2
        // divides everything by -2, while c = -1 needs no division.
        if (constantVariable != null) {
            linkedVariables.put(constantVariable, -1.0F);
            constantVariable = null;
        }

        float num = -1.0F;
        float value = linkedVariables.remove(variable, true) * num;
        constantVariable = variable;
        if (value == 1.0F) {
            return;
        } else {
            constantValue = constantValue / value;
            linkedVariables.divide(value);
        }
    }

    public final void removeVariable(Variable variable, boolean containedVariables) {
        // Only a variable with isFinalValue set is folded in: its coefficient times computedValue
        // is added to constantValue, so coefficient 3 and value 4 add 12.
        if (variable.isFinalValue) {
            float value = linkedVariables.get(variable);
            constantValue += (variable.computedValue * value);
            linkedVariables.remove(variable, containedVariables);
            if (containedVariables) {
                variable.removeFromRow(this);
            }
        }
    }

    public void updateFromRow(LinearRow sysRow, boolean containedVariables) {
        // The term list performs the substitution and returns the coefficient v the subject had
        // here, so sysRow's constant scaled by v is added to this row's constant as well.
        float value = linkedVariables.updateFromRow(sysRow, containedVariables);
        constantValue += (sysRow.constantValue * value);
        if (containedVariables) {
            sysRow.constantVariable.removeFromRow(this);
        }
    }

    @Override
    public String toString() {
        // Prints "subject = constant ± terms". A missing subject prints as "0", a coefficient of 1
        // is shown without its number, and "0.0" is printed when neither constant nor any term
        // appears.
        String str = constantVariable == null ? "0" : "" + constantVariable;
        boolean flag = false;
        str = g0_2.m(str, " = ");
        if (constantValue != 0.0F) {
            str = Strings.builder(str).append(constantValue).toString();
            flag = true;
        }

        int count = linkedVariables.size();
        for(int i = 0; i < count; i++) {
            Variable variable = linkedVariables.getVariable(i);
            if (variable != null) {
                float value = linkedVariables.getVariableValue(i);
                if (value != 0.0F) {
                    String str2 = variable.toString();
                    if (!flag) {
                        if (value < 0.0F) {
                            str = g0_2.m(str, "- ");
                            value *= -1.0F;
                        }
                    } else if (value > 0.0F) {
                        str = g0_2.m(str, " + ");
                    } else {
                        str = g0_2.m(str, " - ");
                        value *= -1.0F;
                    }

                    if (value == 1.0F) {
                        str = g0_2.m(str, str2);
                    } else {
                        str = str + value + " " + str2;
                    }

                    flag = true;
                }
            }
        }

        if (!flag) {
            str = g0_2.m(str, "0.0");
        }

        return str;
    }

    /**
     * Starts with no subject, a zero constant, and an empty ArrayLinkedVariables owned by this
     * row.
     */
    public LinearRow(VariableCache cache) {
        constantVariable = null;
        constantValue = 0.0F;
        history = new ArrayList();
        isSimple = false;
        linkedVariables = new ArrayLinkedVariables(this, cache);
    }

    public LinearRow() {
    }
}
