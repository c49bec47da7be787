/*
 * Implements every overridden call as a no-op except two setters: the string, event and flag calls
 * ignore their arguments, and both map-building calls return a new empty HashMap. Only b(boolean)
 * and a(double) keep state, storing a flag and a double.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

class p extends bm {
    /**
     * Starts at 100.0 until a(double) replaces it.
     */
    private double b = 100.0;
    private boolean c;
    
    p(n owner) {
    	this.a = owner;
    }
    
    final n a;

    @Override
    public void a(String trackingId) {}

    @Override
    public void a(boolean on) {}

    @Override
    public void a(String category, String action, String label, Long value) {}

    @Override
    public void a(String category, boolean newSession) {}
    
    @Override
    public void b(boolean enabled) {c = enabled;}

    @Override
    public void b(String trackingId) {}

    @Override
    public void c(String trackingId) {}

    @Override
    public void a(double newValue) {b = newValue;}

    @Override
    public Map<String, String> b(String action, String label, String category, Long value) {
    	return new HashMap<String, String>();
    }
    
    @Override
    public Map<String, String> b(String action, boolean newSession) {
    	return new HashMap<String, String>();
    }
}
