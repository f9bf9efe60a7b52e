/*
 * Runs the fixture-saving mojo against an in-memory H2 database and checks which Item rows end up
 * stored. Each test sets the mojo's private configuration fields by reflection, executes it, then
 * reads the names back over plain JDBC. Two providers each supply one item, and SetA names only
 * the first, so the expected results show whether set filtering applies.
 */
package com.pelvatix.maven.plugin;

import static org.junit.Assert.assertEquals;

import com.pelvatix.momotest.core.FixtureProvider;
import com.pelvatix.momotest.core.FixtureSet;

import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;

public class SaveFixturesTest {

	@Entity(name = "Item")
	public static class Item {
		@Id
		public String name;
	}

	public static class ProviderA implements FixtureProvider {
		public List<?> getFixtures() {
			return Arrays.asList(item("a"));
		}
	}

	public static class ProviderB implements FixtureProvider {
		public List<?> getFixtures() {
			return Arrays.asList(item("b"));
		}
	}

	@FixtureSet(ProviderA.class)
	public static class SetA {
	}

	@Test
	public void savesOnlyTheListedSet() throws Exception {
		// The leading space checks that a padded class name still resolves to SetA.
		assertEquals(Arrays.asList("a"), save(" " + SetA.class.getName()));
	}

	@Test
	public void savesEveryProviderWithoutSets() throws Exception {
		// With no set named, every provider in fixturePackage is expected to be saved.
		assertEquals(Arrays.asList("a", "b"), save(null));
	}

	@Test(expected = MojoExecutionException.class)
	public void failsOnAnUnknownSet() throws Exception {
		save("no.such.Set");
	}

	private static Item item(String name) {
		Item item = new Item();
		item.name = name;
		return item;
	}

	private static List<String> save(String fixtureSets) throws Exception {
		SaveFixtures mojo = new SaveFixtures();
		set(mojo, "springConfiguration", new ArrayList<>(Arrays.asList("classpath:test-context.xml")));
		set(mojo, "fixturePackage", "com.pelvatix.maven.plugin");
		set(mojo, "fixtureSets", fixtureSets);
		mojo.execute();
		List<String> names = new ArrayList<>();
		// Reads through a separate connection, so only rows the mojo committed are visible;
		// ordering by name keeps the comparison stable.
		ResultSet rows = DriverManager.getConnection("jdbc:h2:mem:fixtures").createStatement().executeQuery("select name from Item order by name");
		while (rows.next()) {
			names.add(rows.getString(1));
		}
		return names;
	}

	private static void set(SaveFixtures mojo, String name, Object value) throws Exception {
		Field field = SaveFixtures.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(mojo, value);
	}

}
