/*
 * Saves the entities from fixture providers through JPA, each provider in its own entity manager
 * and transaction, and saves a FixtureSet's providers in listed order.
 */
package com.pelvatix.momotest.core;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.springframework.context.ApplicationContext;

public class FixturePersister {

	public void saveFixture(Class<? extends FixtureProvider> providerClass, boolean commit, ApplicationContext applicationContext) {
		// Created by the context's bean factory so the provider gets its dependencies injected.
		FixtureProvider provider = applicationContext.getAutowireCapableBeanFactory().createBean(providerClass);
		EntityManager entityManager = applicationContext.getBean(EntityManagerFactory.class).createEntityManager();
		try {
			entityManager.getTransaction().begin();
			for (Object fixture : provider.getFixtures()) {
				entityManager.persist(fixture);
			}
			if (commit) {
				entityManager.getTransaction().commit();
			} else {
				entityManager.getTransaction().rollback();
			}
		} finally {
			entityManager.close();
		}
	}

	public void saveFixtureSet(ApplicationContext applicationContext, FixtureSet fixtureSet) {
		// Each provider commits separately, so a failure partway leaves earlier providers'
		// entities saved.
		for (Class<? extends FixtureProvider> providerClass : fixtureSet.value()) {
			saveFixture(providerClass, true, applicationContext);
		}
	}

}
