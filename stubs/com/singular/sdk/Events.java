// Stand-in for the attribution SDK's event names (no registry serves the SDK): the names the code uses.
package com.singular.sdk;

public enum Events {
    sngLogin
}
