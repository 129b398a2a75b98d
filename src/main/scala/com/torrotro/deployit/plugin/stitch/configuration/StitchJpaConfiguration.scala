/*
 * Sets up JPA on H2 for the stitch entities. It chains the data source into a Hibernate entity
 * manager factory and that factory into the transaction manager, whose bean name matches the
 * transactionManagerRef that the repositories use.
 */
package com.torrotro.deployit.plugin.stitch.configuration

import javax.sql.DataSource

import jakarta.persistence.EntityManagerFactory
import org.h2.jdbcx.JdbcDataSource
import org.springframework.context.annotation.{Bean, Configuration}
import org.springframework.data.jpa.repository.config.EnableJpaRepositories
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter
import org.springframework.orm.jpa.{JpaTransactionManager, LocalContainerEntityManagerFactoryBean}
import org.springframework.transaction.annotation.EnableTransactionManagement

/**
 * H2 from the setting stitch.db.url (default in memory), schema made by Hibernate from the entities.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(basePackages = Array("com.torrotro.deployit.plugin.stitch.dao"), transactionManagerRef = "mainTransactionManager")
class StitchJpaConfiguration {

  @Bean
  def dataSource(): DataSource = {
    val dataSource = new JdbcDataSource
    // In the default URL, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last
    // connection closes, so the data lasts until the JVM exits.
    dataSource.setURL(sys.props.getOrElse("stitch.db.url", "jdbc:h2:mem:stitch;DB_CLOSE_DELAY=-1"))
    dataSource
  }

  @Bean
  def entityManagerFactory(dataSource: DataSource): LocalContainerEntityManagerFactoryBean = {
    val factory = new LocalContainerEntityManagerFactoryBean
    factory.setDataSource(dataSource)
    factory.setPackagesToScan("com.torrotro.deployit.plugin.stitch.model")
    factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter)
    // With "update", Hibernate creates missing tables and columns to match the entities, and it
    // drops nothing.
    factory.getJpaPropertyMap.put("hibernate.hbm2ddl.auto", "update")
    factory.getJpaPropertyMap.put("hibernate.dialect", classOf[StitchH2Dialect].getName)
    factory
  }

  /**
   * The method name gives the bean name mainTransactionManager, which the repository scan and
   * RestSupport's transactions rely on.
   */
  @Bean
  def mainTransactionManager(entityManagerFactory: EntityManagerFactory): JpaTransactionManager =
    new JpaTransactionManager(entityManagerFactory)
}
