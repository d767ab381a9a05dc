/*
 * Holds a publish subject of self-user phone-auth responses and hands it out as an observable, so
 * each subscriber receives only responses pushed after it subscribes.
 */
package io.ellefen.kit.businesslogic.interactors;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class AuthPhoneInteractor {
    private Subject<HPSResponse<HPSSelfUserResponse>, HPSResponse<HPSSelfUserResponse>> resultSubject;

    public AuthPhoneInteractor() {
        resultSubject = PublishSubject.create();
    }

    public Observable<HPSResponse<HPSSelfUserResponse>> asObservable(){
        return resultSubject;
    }
}
