package a.a.a;

import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Stand-in for the obfuscated mDNS discovery library's entry point (an RxBonjour-like API):
 * a(type) = newDiscovery, an Observable of Added/Removed events for the services of that type,
 * found with JmDNS (org.jmdns) through the driver.
 */
public final class l {
    private final a.a.a.a.a.c_2 driver;
    private final a.a.a.b.a.b_2 platform;

    private l(a.a.a.a.a.c_2 driver, a.a.a.b.a.b_2 platform) {
        this.driver = driver;
        this.platform = platform;
    }

    /** newDiscovery */
    public io.a.o<a.a.a.a_2> a(final String type) {
        return io.a.o.wrap(Observable.create(new ObservableOnSubscribe<a.a.a.a_2>() {
            @Override
            public void subscribe(final ObservableEmitter<a.a.a.a_2> emitter) throws Exception {
                final String fullType = type.endsWith(".local.") ? type : type + ".local.";
                final Map<String, c_2> resolved = new HashMap<>();
                platform.a();
                final JmDNS jmdns = driver.a();
                final ServiceListener listener = new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                        c_2 service;
                        synchronized (resolved) {
                            service = resolved.remove(event.getName());
                        }
                        if (service != null) {
                            emitter.onNext(new a.a.a.a_2.b_2(service));
                        }
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        c_2 service = c_2.from(event.getInfo());
                        if (service != null) {
                            synchronized (resolved) {
                                resolved.put(event.getName(), service);
                            }
                            emitter.onNext(new a.a.a.a_2.a_3(service));
                        }
                    }
                };
                jmdns.addServiceListener(fullType, listener);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        jmdns.removeServiceListener(fullType, listener);
                        driver.a(jmdns);
                        platform.b();
                    }
                });
            }
        }));
    }

    /** Builder */
    public static final class a_2 {
        private a.a.a.a.a.c_2 driver;
        private a.a.a.b.a.b_2 platform;

        /** driver */
        public a_2 a(a.a.a.a.a.c_2 driver) {
            this.driver = driver;
            return this;
        }

        /** platform */
        public a_2 a(a.a.a.b.a.b_2 platform) {
            this.platform = platform;
            return this;
        }

        /** create */
        public l a() {
            return new l(driver, platform);
        }
    }
}
