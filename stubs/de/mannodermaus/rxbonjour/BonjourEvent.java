package de.mannodermaus.rxbonjour;

/**
 * Stand-in for RxBonjour 2's BonjourEvent (not served): a service that was added or removed.
 */
public abstract class BonjourEvent {
    private final BonjourService service;

    BonjourEvent(BonjourService service) {
        this.service = service;
    }

    public BonjourService getService() {
        return service;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + service + ")";
    }

    public static final class Added extends BonjourEvent {
        Added(BonjourService service) {
            super(service);
        }
    }

    public static final class Removed extends BonjourEvent {
        Removed(BonjourService service) {
            super(service);
        }
    }
}
