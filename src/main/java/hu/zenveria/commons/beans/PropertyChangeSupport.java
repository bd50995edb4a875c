/*
 * Adds two things to java.beans.PropertyChangeSupport. A listener that is already registered,
 * compared with equals, is not added a second time, either for all properties or for one named
 * property. Firing also returns early when no listener is registered for that property name.
 */
package hu.zenveria.commons.beans;

import hu.zenveria.commons.collect.CollectionUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PropertyChangeSupport extends java.beans.PropertyChangeSupport {

    private static final long serialVersionUID = 2248004830395804326L;

    /**
     * Constructs a <code>PropertyChangeSupport</code> object.
     *
     * @param sourceBean The bean to be given as the source for any events.
     */
    public PropertyChangeSupport(Object sourceBean) {
        super(sourceBean);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Synchronized, so no other call to these methods on this object can run between the
        // duplicate check and the add.
        if (!CollectionUtils.isAnyOf(listener, getPropertyChangeListeners())) {
            super.addPropertyChangeListener(listener);
        }
    }

    @Override
    public synchronized void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        if (!CollectionUtils.isAnyOf(listener, getPropertyChangeListeners(property))) {
            super.addPropertyChangeListener(property, listener);
        }
    }

    @Override
    public void firePropertyChange(PropertyChangeEvent evt) {
        // hasListeners counts both listeners for all properties and listeners for this name.
        if (hasListeners(evt.getPropertyName())) {
            super.firePropertyChange(evt);
        }
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (hasListeners(propertyName)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

}
