// Stand-in for the persistence runtime's class of the same name (see README): the driver-specific
// behaviour of a logical database. The data objects only keep it; H2 needs none.
package org.enhydra.dods;

public class DriverDependencies {
}
