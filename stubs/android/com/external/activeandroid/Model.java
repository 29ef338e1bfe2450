// Stand-in for ActiveAndroid's Model (com.activeandroid.Model): the app's protocol classes only
// extend it, so it is just a base class with a public no-arg constructor.
package com.external.activeandroid;

/**
 * Lacks the save(), delete() and getId() of ActiveAndroid's Model.
 */
public class Model {

	public Model() {
	}
}
