package com.valdador.plugin.datasource.soap.auth.domain;

import com.valdador.plugin.datasource.soap.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A stored authorization for SOAP calls; each type keeps its own settings in a joined table.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "pm_ds_soap_auth_config")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class AuthorizationConfiguration {

    @Id
    private String id;

    @Column
    private String name;

    @Column
    private String description;

    @Column
    @Enumerated(EnumType.STRING)
    private AuthorizationType type;
}
