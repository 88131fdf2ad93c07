package a.a.a;

/**
 * Stand-in for the mDNS discovery library's event (an RxBonjour-like BonjourEvent): a() = the
 * service; a_3 = added, b_2 = removed.
 */
public abstract class a_2 {
    private final c_2 service;

    a_2(c_2 service) {
        this.service = service;
    }

    /** getService */
    public c_2 a() {
        return service;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + service + ")";
    }

    /** Added */
    public static final class a_3 extends a_2 {
        a_3(c_2 service) {
            super(service);
        }
    }

    /** Removed */
    public static final class b_2 extends a_2 {
        b_2(c_2 service) {
            super(service);
        }
    }
}
