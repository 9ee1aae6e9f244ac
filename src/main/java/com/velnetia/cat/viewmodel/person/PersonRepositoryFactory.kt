/*
 * Supplies a new PersonRepository on every call to this lambda.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.repository.PersonRepository

val personRepositoryFactory: () -> PersonRepository = {
    PersonRepository()
}
