/*
 * Maven goal that starts a Spring context from the configured XML locations plus a fixed test
 * context, takes its FixturePersister bean and persists fixtures with it. If fixtureSets names
 * classes, it saves the FixtureSet annotation read from each one; otherwise it saves every
 * FixtureProvider type found under fixturePackage. Each failure is rethrown as a
 * MojoExecutionException.
 */
package com.pelvatix.maven.plugin;

import com.pelvatix.momotest.core.FixturePersister;
import com.pelvatix.momotest.core.FixtureProvider;
import com.pelvatix.momotest.core.FixtureSet;

import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * @goal save_fixtures
 */
public class SaveFixtures extends AbstractMojo {

	/**
	 * @parameter
	 * @required
	 */
	private List<String> springConfiguration;
	
	/**
	 * @parameter
	 * @required
	 */
	private String fixturePackage;

	/**
	 * List of fixture set classes (FQN), separated by commas. Only active if
	 * specific classes are set - otherwise ALL classes are scanned and saved.
	 * 
	 * @parameter
	 * @optional
	 */
	private String fixtureSets;

	@Override
	public void execute() throws MojoExecutionException {
		// The classpath*: prefix matches this resource in every classpath entry; the location is
		// appended to the configured list itself.
		springConfiguration.add("classpath*:/META-INF/spring/applicationContext-test.xml");

		// Try-with-resources closes the context once saving ends or fails.
		try (ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext(springConfiguration.toArray(new String[springConfiguration.size()]))) {
			FixturePersister fixturePersister = applicationContext.getBean(FixturePersister.class);

			if (fixtureSets != null && !fixtureSets.isEmpty()) {
				// if specific sets are specified, save only those
				for (String fixtureSetClassname : fixtureSets.split(",")) {
					try {
						// Names are split on commas and trimmed, so "a.B, c.D" yields a.B and c.D.
						Class clazz = Class.forName(fixtureSetClassname.trim());
						// getAnnotation returns null when the class carries no FixtureSet
						// annotation.
						FixtureSet fixtureSet = (FixtureSet) clazz.getAnnotation(FixtureSet.class);
						fixturePersister.saveFixtureSet(applicationContext, fixtureSet);
					} catch (Exception e) {
						// The first failing class ends the loop, so later names are not saved.
						throw new MojoExecutionException("error when saving fixtures", e);
					}
				}
			} else {
				// otherwise save everything
				saveAllFixtures(applicationContext, fixturePersister);
			}
		}
	}

	private void saveAllFixtures(ApplicationContext applicationContext, FixturePersister fixturePersister) throws MojoExecutionException {
		try {
			// Passing false drops Spring's default component filters, so only the FixtureProvider
			// filter below selects classes.
			ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
			scanner.addIncludeFilter(new AssignableTypeFilter(FixtureProvider.class));
			// Scanning covers fixturePackage and its subpackages.
			for (BeanDefinition bd : scanner.findCandidateComponents(fixturePackage)) {
				getLog().info(bd.getBeanClassName() + " detected, persisting");
				Class<FixtureProvider> fixtureProviderClass = (Class<FixtureProvider>) Class.forName(bd.getBeanClassName());
				fixturePersister.saveFixture(fixtureProviderClass, true, applicationContext);
			}
		} catch (Exception e) {
			throw new MojoExecutionException("error when saving fixtures", e);
		}
	}

}
