/*
 * Keeps placeholder names in pattern order, with their decoded string values in a Bundle keyed by
 * name.
 */
package co.selrania.android.navigation;

import android.os.Bundle;

import java.util.List;
import java.util.Vector;

/**
 * The placeholders of a matched pattern: their names in pattern order, and the value each took.
 */
public class RouteMatchResult {
    public final List<String> keys = new Vector<>();
    public final Bundle values = new Bundle();
}
