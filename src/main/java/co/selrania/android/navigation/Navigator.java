/*
 * Resolves a URI to annotated handler methods on registered destination objects and invokes them
 * by reflection. findMethodForUri scans each destination's own primitive-boolean methods that
 * carry Route, tests every url pattern against the URI with RouteMatcher, and wraps each method
 * whose parameter list fits one of four shapes in a NavigationOption, sorted by placeholder count.
 * open passes each option through every CallInterceptor in turn and calls the options in order
 * until one returns true. The destination and interceptor lists are shared state changed by the
 * register and add methods.
 */
package co.selrania.android.navigation;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.Pair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Navigator {
    /**
     * Stored by reference as passed in, so this navigator and the caller see the same additions
     * and removals.
     */
    private List<Object> mDestinations;
    private RouteMatcher mRouteMatcher;
    /**
     * Applied in insertion order to every option in open, each interceptor receiving the previous
     * one's result.
     */
    private List<CallInterceptor> mCallInterceptors;

    public Navigator(List<Object> destinations) {
        mRouteMatcher = new RouteMatcher();
        mDestinations = destinations;
        mCallInterceptors = new Vector<>();
    }

    public Navigator() {
        // Defaults to an empty Vector so registerDestination has a list to add to.
        this(new Vector<Object>());
    }

    public void addCallInterceptor(CallInterceptor interceptor) {
        if (interceptor != null) mCallInterceptors.add(interceptor);
    }

    public void removeCallInterceptor(CallInterceptor interceptor) {
        if (interceptor != null) mCallInterceptors.remove(interceptor);
    }

    public void setDestinations(List<Object> destinations) {
        // Replaces the reference outright; later register and unregister calls act on this new
        // list.
        mDestinations = destinations;
    }

    public void registerDestination(Object destination) {
        // Nulls are ignored, since findMethodForUri calls getClass on every listed destination.
        if (destination != null) mDestinations.add(destination);
    }

    public void unregisterDestination(Object destination) {
        if (destination != null) mDestinations.remove(destination);
    }

    /**
     * Yields one option per pair of method and pattern that both matches the URI and has a usable
     * signature, so a method with two matching patterns gives two options; the list is empty when
     * nothing matches.
     */
    public List<NavigationOption> findMethodForUri(Uri uri) {
        List<NavigationOption> options = new Vector<>();
        for (Object destination : mDestinations) {
            // Keys are the reflected methods and values their Route annotations.
            Iterator it = getRouteMethodsForDestination(destination).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry method = (Map.Entry) it.next();
                Route route = (Route) method.getValue();
                String[] routeDescriptions = route.url();
                // Routes with a null or empty url array contribute nothing.
                if (routeDescriptions != null && routeDescriptions.length != 0) {
                    for (String routeDescription : routeDescriptions) {
                        // Matching uses the full string form of the URI; a null result means this
                        // pattern does not match.
                        RouteMatchResult matchResult = mRouteMatcher.matches(uri.toString(), routeDescription);
                        if (matchResult != null) {
                            NavigationOption option = null;
                            Class<?>[] paramsTypes = ((Method) method.getKey()).getParameterTypes();

                            // Try different way of matching and calling destination method.
                            // First, most strict (and fastest): call the method without parameters
                            final Request request = new Request(null, null, uri, matchResult, this);
                            // Checked first, so a no-argument method is accepted whatever the
                            // pattern's placeholder count, and it takes a placeholder-free pattern
                            // before the String-only case can.
                            if (paramsTypes.length == 0) {
                                // Each call writes the caller's context and options into the
                                // shared Request just before invoking, so handlers taking a
                                // Request see them there.
                                option = new NavigationOption(request, destination, (Method) method.getKey()) {
                                    @Override
                                    public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                        request.requestSource = requestSource;
                                        request.requestOptions = requestOptions;
                                        // setAccessible lets private declared methods run; any
                                        // exception, from the handler or from the cast, becomes
                                        // false so open moves on to the next option.
                                        try {
                                            ((Method) method.getKey()).setAccessible(true);
                                            // The Boolean cast holds because only
                                            // primitive-boolean methods are collected, and invoke
                                            // boxes their result.
                                            return (Boolean) ((Method) method.getKey()).invoke(destination);
                                        } catch (Exception error) {
                                            return false;
                                        }
                                    }
                                };
                            }
                            // Second, more relaxed: call the method with a Request object
                            else if (paramsTypes.length == 1 && paramsTypes[0] == Request.class) {
                                option = new NavigationOption(request, destination, (Method) method.getKey()) {
                                    @Override
                                    public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                        request.requestSource = requestSource;
                                        request.requestOptions = requestOptions;
                                        try {
                                            ((Method) method.getKey()).setAccessible(true);
                                            return (Boolean) ((Method) method.getKey()).invoke(destination, request);
                                        } catch (Exception error) {
                                            return false;
                                        }
                                    }
                                };
                            }
                            // Third, even more relaxed: call the method with the number of String params that matches the number of params in the pattern
                            // We don't need to check really which params match the pattern's placeholders, because the pattern signature
                            // will be the same for that URI, so any method with the same signature will be able to correctly
                            // assign the corresponding values to the corresponding parameter.
                            else if (paramsTypes.length == matchResult.keys.size() && matchesParamsOnlyDescription(paramsTypes)) {
                                option = new NavigationOption(request, destination, (Method) method.getKey()) {
                                    @Override
                                    public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                        request.requestSource = requestSource;
                                        request.requestOptions = requestOptions;
                                        // Placeholder values are passed in the order
                                        // matchResult.keys iterates, each read as a string from
                                        // values; keys [a, b] give invoke(destination, valueOfA,
                                        // valueOfB).
                                        Object[] params = new Object[request.matchResult.keys.size()];
                                        int i = 0;
                                        for (String key : request.matchResult.keys) {
                                            params[i] = request.matchResult.values.getString(key);
                                            i++;
                                        }
                                        try {
                                            ((Method) method.getKey()).setAccessible(true);
                                            return (Boolean) ((Method) method.getKey()).invoke(destination, params);
                                        } catch (Exception error) {
                                            return false;
                                        }
                                    }
                                };
                            }
                            // Fourth, even more relaxed: call the method with the Request object plus the correct
                            // number of parameters, in order.
                            else if (paramsTypes.length == matchResult.keys.size() + 1 && matchesRequestAndParamsDescription(paramsTypes)) {
                                option = new NavigationOption(request, destination, (Method) method.getKey()) {
                                    @Override
                                    public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                        request.requestSource = requestSource;
                                        request.requestOptions = requestOptions;
                                        Object[] params = new Object[request.matchResult.keys.size() + 1];
                                        params[0] = request;
                                        // Index 0 holds the request and ++i starts the
                                        // placeholders at index 1, so params has keys plus one
                                        // entries.
                                        int i = 0;
                                        for (String key : request.matchResult.keys) {
                                            params[++i] = request.matchResult.values.getString(key);
                                        }
                                        try {
                                            ((Method) method.getKey()).setAccessible(true);
                                            return (Boolean) ((Method) method.getKey()).invoke(destination, params);
                                        } catch (Exception error) {
                                            return false;
                                        }
                                    }
                                };
                            }

                            // This method signature matches the requirements to deep link this URI, add it to the list.
                            if (option != null) {
                                options.add(option);
                            }
                        }
                    }
                }
            }
        }

        // Sort the options, so that the ones with most matched parameters are at the end of the list.
        Collections.sort(options, new Comparator<NavigationOption>() {
            @Override
            public int compare(NavigationOption n1, NavigationOption n2) {
                // Since open tries options in list order, the match with the fewest placeholders
                // is tried first; Collections.sort is stable, so ties keep their discovery order,
                // which within a destination follows HashMap iteration.
                int length1 = n1.request.matchResult.keys.size();
                int length2 = n2.request.matchResult.keys.size();
                return length1 < length2 ? -1 : (length1 == length2 ? 0 : 1);
            }
        });

        return options;
    }

    public boolean open(Context requestSource, Uri uri) {
        return open(requestSource, null, uri);
    }

    public boolean open(Context requestSource, Map<String, Object> requestOptions, Uri uri) {
        // A null source throws at once instead of returning false.
        if (requestSource == null) {
            throw new UnsupportedOperationException("Tried to open " + uri.toString() + " without providing a caller");
        }

        List<NavigationOption> options = findMethodForUri(uri);

        for (NavigationOption option : options) {
            for (CallInterceptor callInterceptor : mCallInterceptors) {
                // Once an interceptor returns null, the remaining interceptors are skipped for
                // that option and it is never called.
                if (option != null) {
                    option = callInterceptor.intercept(option);
                }
            }
            // The first option whose call returns true ends the search; with no options or only
            // failing ones the result is false.
            if (option != null && option.call(requestSource, requestOptions)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one pair of url pattern and route name for every pattern of every route method,
     * destination by destination.
     */
    public List<Pair<String, String>> listEndpoints() {
        List<Pair<String, String>> endpoints = new Vector<>();
        for (Object destination : mDestinations) {
            for (Map.Entry<Method, Route> methodRoute : getRouteMethodsForDestination(destination).entrySet()) {
                for (String url : methodRoute.getValue().url()) {
                    endpoints.add(new Pair<>(url, methodRoute.getValue().name()));
                }
            }
        }
        return endpoints;
    }

    /**
     * Also true for an empty array; the caller checks the length against the key count first.
     */
    private boolean matchesParamsOnlyDescription(Class<?>[] paramsTypes) {
        for (Class<?> paramsType : paramsTypes) {
            if (paramsType != String.class) return false;
        }
        return true;
    }

    /**
     * The caller has already required length to equal the key count plus one, so the loop only
     * checks types: Request first, String after.
     */
    private boolean matchesRequestAndParamsDescription(Class<?>[] paramsTypes) {
        for (int i = 0; i < paramsTypes.length; i++) {
            if (i == 0) {
                // First parameter must be an instance of Request class
                if (paramsTypes[i] != Request.class) {
                    return false;
                }
            } else {
                if (paramsTypes[i] != String.class) {
                    return false;
                }
            }
        }
        return true;
    }

    private Map<Method, Route> getRouteMethodsForDestination(Object destination) {
        // getDeclaredMethods gives the class's own methods, private ones included, but none
        // inherited from superclasses.
        Method[] methods = destination.getClass().getDeclaredMethods();
        final Map<Method, Route> out = new HashMap<>(2);
        for (Method method : methods) {
            // Boolean.TYPE is primitive boolean, so methods returning boxed Boolean or any other
            // type are skipped.
            if (method.getReturnType() != Boolean.TYPE) {
                continue;
            }
            Annotation[] annotations = method.getAnnotations();
            for (Annotation a : annotations) {
                // getAnnotations sees only annotations retained at runtime, so Route must have
                // runtime retention to be found here.
                if (a instanceof Route) {
                    out.put(method, (Route) a);
                    break;
                }
            }
        }
        return out;
    }
}
