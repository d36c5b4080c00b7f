/*
 * Turns an annotated interface such as Api into a dynamic proxy that builds HTTP requests from
 * each method call. The invocation handler reads the method's MethodName for the URL, then
 * collects parameters from ParamName and ParamMarker arguments into a RequestBuilder. In sync mode
 * it runs the request on the calling thread and parses the body with fastjson into the method's
 * generic return type. Otherwise it enqueues the request with the given callback and returns null.
 * The syncEnabled and urlOverride fields belong to the BaseHttp instance, so every proxy made from
 * one instance shares them.
 */
package jb.activity.mbook.net;

import android.text.TextUtils;

import com.obvino.GlobalVar;

import jb.activity.mbook.net.annotation.MethodName;
import jb.activity.mbook.net.annotation.ParamMarker;
import jb.activity.mbook.net.annotation.ParamName;
import jb.activity.mbook.net.builder.RequestBuilder;
import jb.activity.mbook.utils.log.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseHttp {
    /**
     * Once set by sync(), this is never cleared, so every later call through this instance's
     * proxies blocks.
     */
    private boolean syncEnabled = false;
    /**
     * Empty means the MethodName URL is used; a non-empty value replaces the whole URL for every
     * method.
     */
    private String urlOverride = "";
    public BaseHttp sync() {
        syncEnabled = true;
        return this;
    }

    /**
     * Without a callback, async calls are enqueued with a null callback.
     */
    public <T> T create(Class<T> service) {
        return create(service, null);
    }

    /**
     * Stores url on the instance, so later create calls on the same BaseHttp keep using it;
     * netType is never read.
     */
    public <T> T create(Class<T> service, String url, int netType) {//netType 无用
        urlOverride = url;
        return create(service, null);
    }

    public <T> T create(final Class<T> service, final ResponseCallback responseCallback) {
        validateApiInterface(service);
        // The handler closes over responseCallback, so all methods of one proxy report to the same
        // callback.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // If the method is a method from Object then defer to normal invocation.
                if (method.getDeclaringClass() == Object.class) {
                    // Object methods are invoked on the handler itself, so toString, equals and
                    // hashCode reflect the handler, not the proxy.
                    return method.invoke(this, args);
                }

                Type[] parameterTypes = method.getGenericParameterTypes();
                Annotation[] annotationTypes = method.getAnnotations();
                Annotation[][] paramsAnnotationTypes = method.getParameterAnnotations();
                Type returnType = method.getGenericReturnType();
                // getParameterAnnotations has one entry per parameter, so this is the parameter
                // count.
                int length = paramsAnnotationTypes.length;
                String url = "";
                // If several MethodName annotations were present, the last one wins; with none,
                // url stays empty unless overridden.
                for (Annotation annotation : annotationTypes) {
                    if (annotation instanceof MethodName) {
                        url = GlobalVar.http_host + ((MethodName) annotation).value();
                    }
                }
                if (!TextUtils.isEmpty(urlOverride)) {
                    url = urlOverride;
                }
				RequestBuilder requestBuilder = HttpManager.newRequestBuilder().setUrl(url);
				// Every call to the same URL gets the same tag, because the tag is the URL's hash.
				requestBuilder.setTag(url.hashCode());
                Map<String, String> paramsMap = new HashMap<>();
                HashMap<String, String> paramsMapMarker;
                for (int i = 0; i < length; i++) {
                    Type parameterType = parameterTypes[i];
                    if (hasTypeVariable(parameterType)) {
                        // A checked Throwable that the interface does not declare reaches the
                        // caller wrapped in UndeclaredThrowableException.
                        throw new Throwable(
                                "Parameter type must not include a type variable or wildcard: %s" + parameterType);
                    }
                    Annotation[] parameterAnnotationTypes = paramsAnnotationTypes[i];
                    // A parameter with no annotations yields an empty array, so the loop below
                    // simply skips it.
                    if (parameterAnnotationTypes == null) {
                        throw new Throwable("No Parameter annotation found.");
                    }
                    for (Annotation annotationType1 : parameterAnnotationTypes) {
                        if (annotationType1 instanceof ParamName) {
                            String name = ((ParamName) annotationType1).name();
                            // A null ParamName argument is omitted from the request entirely.
                            if (args[i] == null) {
                                continue;
                            }
                            String value = args[i].toString();
                            Logger.log("name>>>" + name);
                            Logger.log("value>>>" + value);
                            // paramsMap mirrors the builder's parameters only for logging; a
                            // repeated key overwrites the earlier value here.
                            paramsMap.put(name, value);
                            requestBuilder.addParam(name, value);
                        } else if (annotationType1 instanceof ParamMarker) {
                            // A ParamMarker argument that is null or not a HashMap adds nothing.
                            if (args[i] instanceof HashMap) {
                                paramsMapMarker = (HashMap<String, String>) args[i];
                                Set<Map.Entry<String, String>> entrySet = paramsMapMarker.entrySet();
                                for (Map.Entry<String, String> entry : entrySet) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    requestBuilder.addParam(key, value);
                                    paramsMap.put(key, value);
                                }
                            }
                        }
                    }
                }
                if (syncEnabled) {
                    // Any failure, whether network, empty body or bad JSON, is logged and turns
                    // into a null return.
                    try {
						String respStr = requestBuilder.buildCall().executeSync().body().string();
                        Logger.log(url + " respStr>>>" + respStr);
                        if (returnType == Void.class) {
                            return respStr;
                        }
                        // Passing the generic Type lets fastjson build the declared bean, for
                        // example FontResults for getFontUrl.
                        return com.alibaba.fastjson.JSON.parseObject(respStr, returnType, new com.alibaba.fastjson.parser.Feature[0]);
                    } catch (Exception e) {//捕获异常不抛出，返回null
                        Logger.log(e.getMessage());
                    }
                    return null;
                } else {
					// Returns null at once; the outcome arrives later through responseCallback.
					requestBuilder.buildCall().enqueue(responseCallback);
                }
                Logger.log("postToServer>>>" + paramsMap.toString());
                return null;
            }
        });
    }

    /**
     * Api passes both checks: it is an interface and extends nothing.
     */
    static <T> void validateApiInterface(Class<T> apiClass) {
        if (!apiClass.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (apiClass.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    /**
     * For example, HashMap<String,String> yields false because both arguments are Classes, while
     * List<? extends X> or List<T> yields true.
     */
    static boolean hasTypeVariable(Type type) {
        if (type instanceof Class<?>) {
            return false;
        }

        if (type instanceof ParameterizedType) {
            for (Type typeArgument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (hasTypeVariable(typeArgument)) {
                    return true;
                }
            }
            return false;
        }

        if (type instanceof GenericArrayType) {
            return hasTypeVariable(((GenericArrayType) type).getGenericComponentType());
        }

        if (type instanceof TypeVariable<?>) {
            return true;
        }
        if (type instanceof WildcardType) {
            return true;
        }

        // A null type, or any other Type implementation, is rejected with
        // IllegalArgumentException.
        String className = type == null ? "null" : type.getClass().getName();
        throw new IllegalArgumentException("Expected a Class, ParameterizedType, or "
                + "GenericArrayType, but <" + type + "> is of type " + className);
    }
}
