/*
 * Boot entry point for the admin application, runnable through main or deployable into a servlet
 * container via SpringBootServletInitializer. It turns on scheduling and annotation-driven
 * transactions. It excludes DataSourceAutoConfiguration, so Boot does not build a DataSource from
 * properties. It also defines the MCFactory bean, which is wired from the static CfgConst settings
 * and given a SchmidtMessageListener before it is returned.
 */
package com.meltadex.admin;

import com.meltadex.admin.common.constan.CfgConst;
import com.meltadex.admin.common.listener.SchmidtMessageListener;
import com.calnelor.apollo.client.netty.MCFactory;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableScheduling
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@EnableTransactionManagement
public class MeltadexApplication  extends SpringBootServletInitializer {

    public MeltadexApplication() {
        // Turns off the ErrorPageFilter that SpringBootServletInitializer would otherwise register
        // when the app runs as a deployed WAR.
        super.setRegisterErrorPageFilter(false);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        // Used only for container deployment; main() passes the same source class for standalone
        // runs.
        return application.sources(MeltadexApplication.class);
    }


    public static void main(String[] args) {
        SpringApplication.run(MeltadexApplication.class, args);
    }


    /**
     * mc config
     * @return MCFactory
     */
    @Bean
    @DependsOn("cfgConst")
    synchronized public MCFactory initMCFactory(){
        // These static CfgConst fields are filled by @Value setters on the CfgConst bean, which
        // @DependsOn builds before this method runs.
        MCFactory mcFactory = MCFactory.getInstance(CfgConst.schmidtClientUserId,CfgConst.host,CfgConst.port);
        mcFactory.registerListener(new SchmidtMessageListener());
        return mcFactory;
    }


}
