package de.mannodermaus.rxbonjour;

import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import de.mannodermaus.rxbonjour.drivers.jmdns.JmDNSDriver;
import de.mannodermaus.rxbonjour.platforms.android.AndroidPlatform;

/**
 * Stand-in for RxBonjour 2's entry point (not served):
 * newDiscovery(type) is an Observable of Added/Removed events for the services of that type,
 * found with JmDNS (org.jmdns) through the driver.
 */
public final class RxBonjour {
    private final JmDNSDriver driver;
    private final AndroidPlatform platform;

    private RxBonjour(JmDNSDriver driver, AndroidPlatform platform) {
        this.driver = driver;
        this.platform = platform;
    }

    public Observable<BonjourEvent> newDiscovery(final String type) {
        return Observable.create(new ObservableOnSubscribe<BonjourEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<BonjourEvent> emitter) throws Exception {
                final String fullType = type.endsWith(".local.") ? type : type + ".local.";
                final Map<String, BonjourService> resolved = new HashMap<>();
                platform.acquireMulticastLock();
                final JmDNS jmdns = driver.open();
                final ServiceListener listener = new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                        BonjourService service;
                        synchronized (resolved) {
                            service = resolved.remove(event.getName());
                        }
                        if (service != null) {
                            emitter.onNext(new BonjourEvent.Removed(service));
                        }
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        BonjourService service = BonjourService.from(event.getInfo());
                        if (service != null) {
                            synchronized (resolved) {
                                resolved.put(event.getName(), service);
                            }
                            emitter.onNext(new BonjourEvent.Added(service));
                        }
                    }
                };
                jmdns.addServiceListener(fullType, listener);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        jmdns.removeServiceListener(fullType, listener);
                        driver.close(jmdns);
                        platform.releaseMulticastLock();
                    }
                });
            }
        });
    }

    public static final class Builder {
        private JmDNSDriver driver;
        private AndroidPlatform platform;

        public Builder driver(JmDNSDriver driver) {
            this.driver = driver;
            return this;
        }

        public Builder platform(AndroidPlatform platform) {
            this.platform = platform;
            return this;
        }

        public RxBonjour create() {
            return new RxBonjour(driver, platform);
        }
    }
}
