package io.a;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Stand-in for retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as built against the
 * obfuscated RxJava names (a() = create): service methods that return io.a.o get the real
 * factory's Observable adapter, its result wrapped as io.a.o. Other return types go to the real
 * factory unchanged.
 */
public final class RxJava2CallAdapterFactory extends CallAdapter.Factory {
    private final retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory real =
            retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create();

    private RxJava2CallAdapterFactory() {
    }

    public static RxJava2CallAdapterFactory a() {
        return new RxJava2CallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != o.class) {
            return real.get(returnType, annotations, retrofit);
        }
        final Type[] args = returnType instanceof ParameterizedType
                ? ((ParameterizedType) returnType).getActualTypeArguments() : new Type[0];
        ParameterizedType observableType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args.clone();
            }

            @Override
            public Type getRawType() {
                return Observable.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Object> adapter =
                (CallAdapter<Object, Object>) real.get(observableType, annotations, retrofit);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object adapt(Call<Object> call) {
                return o.wrap((ObservableSource<Object>) adapter.adapt(call));
            }
        };
    }
}
