/*
 * Abstract base that joins the LifecycleOwner and SupportCallbacks contracts and adds no members.
 */
package app.base;

import app.lifecycle.LifecycleOwner;

public abstract class BaseSupport implements LifecycleOwner, SupportCallbacks {
}
