/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.meltadex.admin.module.system.service;

public interface UserRealmService {

}
