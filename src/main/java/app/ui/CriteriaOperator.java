/*
 * Enumerates the operators a search criterion can apply: equality, name text matching, numeric and
 * date comparison, emptiness, and checks on notes, subtasks, repetition, sharing, giving and
 * archiving.
 */
package app.ui;

public enum CriteriaOperator {
    Is,
    IsNot,
    NameContains,
    NameNotContain,
    LessThan,
    GreaterThan,
    IsBefore,
    IsAfter,
    IsWithin,
    IsEmpty,
    IsNotEmpty,
    HasNotes,
    DoesntHasNotes,
    IsSubtask,
    IsNotSubtask,
    HasSubtasks,
    DoesntHasSubtasks,
    IsRepeating,
    IsNotRepeating,
    IsShared,
    IsNotShared,
    SharedWith,
    NotSharedWith,
    IsGiven,
    IsNotGiven,
    GivenTo,
    NotGivenTo,
    GivenBy,
    NotGivenBy,
    IsArchived,
    IsNotArchived
}
