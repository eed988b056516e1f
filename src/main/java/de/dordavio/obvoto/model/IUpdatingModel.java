/*
 * A model that advances with elapsed time and can take over or merge another model's state.
 */
package de.dordavio.obvoto.model;

public interface IUpdatingModel extends IModel {

    void update(float delta);

    void copy(IUpdatingModel merged);

    void merge(IModel reference, int forParty, int fromParty, boolean[] isForSmallerFrom);

}
