/*
 * Supplies the list of entity objects that a fixture save persists.
 */
package com.pelvatix.momotest.core;

import java.util.List;

public interface FixtureProvider {

	List<?> getFixtures();

}
