/*
 * Sealed hierarchy, so a when over Event can be exhaustive without an else branch.
 */
package games.my.mrgs.age.gate.internal

/**
 * The event that a legal status is reported as.
 */
internal sealed class Event {
    class Verified : Event()
    class Supervised : Event()
    class SupervisedApprovalPending : Event()
    class SupervisedApprovalDenied : Event()
    class Unknown : Event()
    class NotApplicable : Event()
}
