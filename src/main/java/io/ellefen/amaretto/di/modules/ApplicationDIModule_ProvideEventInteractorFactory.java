/*
 * Supplies EventInteractor instances. On every get it pulls a bus and a context from their
 * providers and passes them to ApplicationDIModule.provideEventInteractor, so each call yields a
 * new interactor with its own local base.
 */
package io.ellefen.amaretto.di.modules;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import io.ellefen.kit.businesslogic.interactors.EventInteractor;

import javax.inject.Provider;

public final class ApplicationDIModule_ProvideEventInteractorFactory implements Factory<EventInteractor> {
  private final ApplicationDIModule module;

  private final Provider<Bus> busProvider;

  private final Provider<Context> ctxProvider;

  public ApplicationDIModule_ProvideEventInteractorFactory(ApplicationDIModule module,
      Provider<Bus> busProvider, Provider<Context> ctxProvider) {
    // These null checks run only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert ctxProvider != null;
    this.ctxProvider = ctxProvider;
  }

  @Override
  public EventInteractor get() {
    EventInteractor provided = module.provideEventInteractor(busProvider.get(), ctxProvider.get());
    // A null result is turned into a NullPointerException here rather than handed to the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EventInteractor> create(ApplicationDIModule module,
      Provider<Bus> busProvider, Provider<Context> ctxProvider) {
    return new ApplicationDIModule_ProvideEventInteractorFactory(module, busProvider, ctxProvider);
  }
}
